package it.garravia.mathwars.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.garravia.mathwars.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game in the tests as a child would: clicks, waits, answers.
 * Robolectric runs a view animation to its end as soon as it is drawn, moving the clock on with it.
 */
public class Play {

	/** Lets the seconds pass a tenth at a time, so that each timer runs about when it is due; 0: a tenth */
	static void idle(int seconds) {
		// A do-while, so idle(0) still moves the clock one tenth; idle(3) runs 30 steps of 100 ms.
		int tenth = 0;
		do {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (++tenth < seconds * 10);
	}

	/** Lets time pass until the condition holds, 30 seconds at the most */
	static void until(BooleanSupplier condition) {
		// The condition is checked before each step, so one that already holds costs no time; 300
		// tenths make the 30 s limit.
		for (int tenth = 0; !condition.getAsBoolean(); tenth++) {
			if (tenth == 300) {
				throw new AssertionError("still waiting after 30 s");
			}
			idle(0);
		}
	}

	/** Starts the activity the intent names. */
	static Activity setup(Intent intent) throws Exception {
		// Passes the intent itself, not just the class, so its extras such as "level" reach the
		// activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Clicks the view and starts the activity it asked for, with its intent. */
	static Activity start(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// If the click started nothing, the next intent is null and setup fails on it.
		return setup(shadowOf(from).getNextStartedActivity());
	}

	/** A private field, for what no view shows: the script an activity reads, the music it plays */
	static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The drawable an ImageView shows */
	static int image(Activity activity, int id) {
		// Compares the resource id the drawable was made from, not its pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for next to show, then clicks it */
	static void next(final Activity activity) {
		final View next = activity.findViewById(R.id.nextTextView);
		until(() -> next.getVisibility() == View.VISIBLE);
		next.performClick();
		// Lets the work the click posted run before the caller looks at the screen.
		idle(0);
	}

	static void choose(Activity activity, String label) {
		option(activity, label).performClick();
		idle(0);
	}

	static TextView option(Activity activity, String label) {
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.optionsLayout);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (options.getChildAt(i) instanceof TextView
					&& ((TextView) options.getChildAt(i)).getText().toString().equals(label)) {
				return (TextView) options.getChildAt(i);
			}
		}
		// Only an exact match of the whole text counts.
		throw new AssertionError("no option " + label);
	}

	/** The question shown now, as "a + b"; null when none is */
	static String question(Activity activity) {
		String prefix = activity.getString(R.string.how_much_is) + " ";
		String title = text(activity, R.id.titleTextView);
		// Keeps what lies between the prefix and the last space; whatever follows that space is
		// dropped, e.g. "<prefix> 3 + 4 ?" gives "3 + 4".
		return title.startsWith(prefix) ? title.substring(prefix.length(), title.lastIndexOf(" ")) : null;
	}

	/** Clicks the right answer, or a wrong one, and waits for the next question or the results */
	static void answer(Activity activity, boolean right) {
		final ViewGroup options = (ViewGroup) activity.findViewById(R.id.optionsLayout);
		// A new question replaces the option views, so a different first child marks that the
		// answer was taken.
		final View first = options.getChildAt(0);
		String value = value(question(activity)) + "";
		for (int i = 0; i < options.getChildCount(); i++) {
			TextView tv = (TextView) options.getChildAt(i);
			// With right false, this clicks the first option that differs from the value; if no
			// option qualifies, nothing is clicked and the wait below fails after 30 s.
			if (tv.getText().toString().equals(value) == right) {
				tv.performClick();
				break;
			}
		}
		until(() -> options.getChildAt(0) != first);
	}

	/** Waits for the first question, then answers wrong the first questions and right the others: the questions asked */
	static int battle(Activity activity, int wrong) {
		until(() -> question(activity) != null);
		int asked = 0;
		// Questions numbered below wrong get a wrong answer; the count returned includes them.
		for (; question(activity) != null; asked++) {
			answer(activity, asked >= wrong);
		}
		return asked;
	}

	/** The value of a question such as "3 + 4", "12 - 5", "3 x 4" or "12 : 3" */
	public static int value(String question) {
		// Evaluated left to right without precedence: "2 + 3 x 4" gives 20, not 14.
		String[] parts = question.split(" ");
		int value = Integer.parseInt(parts[0]);
		for (int i = 1; i < parts.length; i += 2) {
			int operand = Integer.parseInt(parts[i + 1]);
			switch (parts[i]) {
			case "+": value += operand; break;
			case "-": value -= operand; break;
			case "x": value *= operand; break;
			case ":":
				// Division must be exact, e.g. "12 : 5" fails the test instead of giving 2.
				if (value % operand != 0) {
					throw new AssertionError(question + " has a remainder");
				}
				value /= operand;
				break;
			default: throw new AssertionError(question);
			}
		}
		return value;
	}
}

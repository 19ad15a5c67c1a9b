/*
 * Plays the story script through StoryActivity with Play's helpers. newGame starts it from the
 * menu, and firstBattle moves two lines on and picks Fight to reach the first battle. The tests
 * check the opening scene, choices that branch within the script or into another one, a battle's
 * scoring, results and retry, the message for each share of right answers in a level, and the
 * whole story and the credits to their end. The last test swaps the activity's private reader by
 * reflection to feed it a broken line and then an end command.
 */
package it.garravia.mathwars.activity;

import static it.garravia.mathwars.activity.Play.choose;
import static it.garravia.mathwars.activity.Play.idle;
import static it.garravia.mathwars.activity.Play.image;
import static it.garravia.mathwars.activity.Play.next;
import static it.garravia.mathwars.activity.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.RatingBar;

import it.garravia.mathwars.R;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	static Activity newGame() throws Exception {
		return Play.start(MainMenuTest.launch(), R.id.optNew);
	}

	/** A new game played up to its first battle, fighting at once */
	static Activity firstBattle() throws Exception {
		Activity story = newGame();
		next(story);
		next(story);
		choose(story, "Fight");
		return story;
	}

	@Test
	public void newGamePlaysTheStoryFromItsFirstLine() throws Exception {
		Activity story = newGame();
		assertEquals(StoryActivity.class, story.getClass());
		assertEquals("Chapter 1: the first planet", text(story, R.id.titleTextView));
		assertEquals(R.drawable.pianeta_1, image(story, R.id.sceneView));
		assertEquals(R.drawable.sensei, image(story, R.id.actorImage));
		assertEquals("sensei", text(story, R.id.actorName));
		// The actor name's background must be a ColorDrawable with exactly this colour.
		assertEquals(0xFF3366CC, ((ColorDrawable) story.findViewById(R.id.actorName).getBackground()).getColor());
		assertEquals("Welcome to Math Wars, young warrior!", text(story, R.id.textView1));
		next(story);
		assertEquals("Numbers are your weapons: answer fast and answer right.", text(story, R.id.textView1));
	}

	@Test
	public void choicesPlayTheirBranchInThisFileOrAnother() throws Exception {
		Activity story = newGame();
		next(story);
		next(story);
		assertEquals("Are you ready to fight me?", text(story, R.id.textView1));
		assertEquals(2, ((ViewGroup) story.findViewById(R.id.optionsLayout)).getChildCount());
		// Train first goes on in the same script, while Fight now moves on to the battle and shows
		// the ready message.
		choose(story, "Train first");
		assertEquals("Count carefully and do not fear the timer.", text(story, R.id.textView1));
		choose(story, "Fight now");
		assertEquals(story.getString(R.string.ready), text(story, R.id.textView1));
	}

	@Test
	public void battleScoresRightAnswersOnlyAndIsFoughtAgainWhenFailed() throws Exception {
		Activity story = firstBattle();
		assertEquals(story.getString(R.string.ready), text(story, R.id.textView1));
		// After three seconds ready gives way to go, and the actor switches to the crying image.
		idle(3);
		assertEquals(story.getString(R.string.go), text(story, R.id.textView1));
		assertEquals(R.drawable.sensei_crying, image(story, R.id.actorImage));
		Play.until(() -> Play.question(story) != null);
		ViewGroup options = (ViewGroup) story.findViewById(R.id.optionsLayout);
		assertEquals(4, options.getChildCount());
		assertTrue(text(story, R.id.textView1).matches("\\d+"));
		// The right option is tapped here and again by answer, yet it must count once. The trace:
		// question 1 right, question 2 wrong, question 3 unanswered until the timer ends it,
		// giving 1 right out of 3.
		Play.option(story, Play.value(Play.question(story)) + "").performClick(); // tapped twice, counted once
		Play.answer(story, true);
		Play.answer(story, false);
		// The third question is left alone: the test waits for the hurry-up text, then for the
		// questions to end.
		Play.until(() -> text(story, R.id.textView1).endsWith(story.getString(R.string.hurry_up)));
		Play.until(() -> Play.question(story) == null);
		assertEquals(story.getString(R.string.score_result), text(story, R.id.titleTextView));
		assertEquals(story.getString(R.string.questions_score) + " 1 " + story.getString(R.string.score_right_answers_on)
				+ " 3\n" + story.getString(R.string.score_failed), text(story, R.id.textView1));
		// Play.option works as an assertion here, since it throws when no option carries exactly
		// that label.
		Play.option(story, story.getString(R.string.score_question_number) + " 3");
		Play.option(story, story.getString(R.string.score_right_answers) + " 1");
		String seconds = " " + story.getString(R.string.score_seconds);
		Play.option(story, story.getString(R.string.score_elapsed_time) + " 15" + seconds);
		Play.option(story, story.getString(R.string.score_average_answers) + " 5.02" + seconds);
		// The rating bar is the fifth child of the options.
		assertEquals(1.5f, ((RatingBar) options.getChildAt(4)).getRating(), 0); // 5 stars x 1/3, in half stars
		Play.option(story, story.getString(R.string.retry_btn));
		next(story);
		assertEquals(story.getString(R.string.ready), text(story, R.id.textView1));
		// After retry, all three answers right gives the perfect message, and the story goes on
		// past the battle.
		assertEquals(3, Play.battle(story, 0));
		assertTrue(text(story, R.id.textView1).endsWith(story.getString(R.string.score_perfect)));
		next(story);
		assertEquals("Well done! Now fly on to the next planet.", text(story, R.id.textView1));
	}

	@Test
	public void battleMessageFollowsTheShareOfRightAnswers() throws Exception {
		// A level can be started straight from an intent whose level extra names it, without the
		// menu.
		Activity level = Play.setup(new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class)
				.putExtra("level", "LEVEL3"));
		next(level);
		int[] messages = { R.string.score_perfect, R.string.score_almost_perfect, R.string.score_enough,
				R.string.score_failed };
		// Each retry of the six-question battle adds one wrong answer: 0 wrong gives perfect, 1
		// almost perfect, 2 enough and 3 failed, always as the text's last line.
		for (int wrong = 0; wrong < messages.length; wrong++) {
			assertEquals(6, Play.battle(level, wrong));
			assertTrue(text(level, R.id.textView1).endsWith("\n" + level.getString(messages[wrong])));
			choose(level, level.getString(R.string.retry_btn));
		}
	}

	@Test
	public void storyAndCreditsPlayToTheirEnd() throws Exception {
		Activity story = firstBattle();
		// For each chapter: win the battle, two nexts reach the new chapter title, and two more
		// lead to its battle.
		for (String chapter : new String[] { "Chapter 2: the red planet", "Chapter 3: the last planet" }) {
			Play.battle(story, 0);
			next(story);
			next(story);
			assertEquals(chapter, text(story, R.id.titleTextView));
			next(story);
			next(story);
		}
		Play.battle(story, 0);
		next(story);
		assertEquals("The galaxy is safe again. Thank you, warrior!", text(story, R.id.textView1));
		// The last line is shown without finishing; only the next after it finishes the activity.
		assertFalse(story.isFinishing());
		next(story);
		assertTrue(story.isFinishing());

		Activity credits = Play.start(MainMenuTest.launch(), R.id.optCredits);
		assertEquals("Credits", text(credits, R.id.titleTextView));
		assertEquals("Math Wars", text(credits, R.id.textView1));
		next(credits);
		next(credits);
		assertFalse(credits.isFinishing());
		next(credits);
		assertTrue(credits.isFinishing());
	}

	@Test
	public void aBrokenLineShowsAnErrorAndTextAfterACommandIsDialog() throws Exception {
		// Story and credits both read their script through a private bufferedReader, so replacing
		// it makes the next click read the given text.
		for (Activity activity : new Activity[] { newGame(), Play.start(MainMenuTest.launch(), R.id.optCredits) }) {
			Play.field(activity.getClass(), "bufferedReader").set(activity,
					new BufferedReader(new StringReader("{\"a\":{\"l\":}}\nNever read")));
			next(activity);
			assertEquals(activity.getString(R.string.error_generic), text(activity, R.id.textView1));
			Play.field(activity.getClass(), "bufferedReader").set(activity,
					new BufferedReader(new StringReader("[:END] Goodbye")));
			next(activity);
			assertTrue(activity.isFinishing());
			assertEquals("Goodbye", text(activity, R.id.textView1).trim());
		}
	}
}

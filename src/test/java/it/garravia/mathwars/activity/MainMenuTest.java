/*
 * Robolectric tests that drive the main menu the way a launcher would. launch resolves the launch
 * intent for the app's own package and builds that activity through Play.setup. clickAndStarted
 * clicks a view and returns the class name of the activity the click asked for. The first test
 * checks the splash, the menu's timing, the three parts it starts and the delay on exit. The
 * second test reads the private music player by reflection to check that a pause and resume
 * replace it.
 */
package it.garravia.mathwars.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;

import it.garravia.mathwars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a launcher does: the manifest's launcher activity, then its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * The intent comes from the package manager, so the test follows whatever activity the
	 * manifest marks as launcher; the first test then asserts that it is MainActivity.
	 */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return Play.setup(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Robolectric records each started intent, and getNextStartedActivity takes the next one off
	 * that record; if the click started nothing, reading its component fails.
	 */
	static String clickAndStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuShowsAfterTheSplashAndStartsEachPart() throws Exception {
		Activity main = launch();
		assertEquals(MainActivity.class, main.getClass());
		View options = main.findViewById(R.id.optionsLayout);
		assertEquals(R.drawable.logo, Play.image(main, R.id.sceneView));
		assertEquals(View.INVISIBLE, options.getVisibility());
		// Two waits of three seconds bound the splash: the menu is still hidden at 3 s and shown
		// by 6 s, when the scene also switches from the logo to the starfield.
		Play.idle(3);
		assertEquals(View.INVISIBLE, options.getVisibility());
		Play.idle(3);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(R.drawable.starfield, Play.image(main, R.id.sceneView));
		// Continue stays hidden because a fresh test database holds no save point yet;
		// SavePointTest shows it appearing once a game is left.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.optContinue).getVisibility());

		assertEquals(StoryActivity.class.getName(), clickAndStarted(main, R.id.optNew));
		assertEquals(LevelsActivity.class.getName(), clickAndStarted(main, R.id.optLevels));
		assertEquals(CreditsActivity.class.getName(), clickAndStarted(main, R.id.optCredits));

		main.findViewById(R.id.optExit).performClick();
		// Exit does not finish at once: the activity is still alive after 2 s and finishing by 4
		// s.
		Play.idle(2);
		assertFalse(main.isFinishing());
		Play.idle(2);
		assertTrue(main.isFinishing());
	}

	@Test
	public void comingBackToTheMenuReleasesTheMusicBefore() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// No view shows the music, so the private soundPool field is read before the pause to be
		// compared with the one present after the resume.
		SoundPool music = (SoundPool) Play.field(MainActivity.class, "soundPool").get(main.get());
		main.pause().resume();
		assertNotSame(music, Play.field(MainActivity.class, "soundPool").get(main.get()));
		assertEquals(0, Play.field(SoundPool.class.getSuperclass(), "mState").getInt(music)); // released
	}
}

/*
 * Tests of the save point across the menu, the story and the levels screen. saved reads the stored
 * JSON through DBService, and the tests parse it with Gson into Current to check its file, branch,
 * scene, actor and score. playAndLeave starts a new game, moves one line on and presses back,
 * which is what writes the save. The later tests relaunch the menu to see Continue appear and
 * restore the story, to see New game ask before overwriting, and to see the levels unlock up to
 * the saved score while level play leaves the save alone.
 */
package it.garravia.mathwars.activity;

import static it.garravia.mathwars.activity.Play.next;
import static it.garravia.mathwars.activity.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import it.garravia.mathwars.R;
import it.garravia.mathwars.persistence.DBService;
import it.garravia.mathwars.pojo.Current;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavePointTest {

	/**
	 * A new DBService on the same application reads the same database the activities wrote to, so
	 * each call sees the latest save.
	 */
	static String saved() {
		return new DBService(RuntimeEnvironment.getApplication()).getSavePoint();
	}

	/** A new game started from the menu, played to its second line, then left with back */
	static void playAndLeave(Activity main) throws Exception {
		Activity story = Play.start(main, R.id.optNew);
		next(story);
		// After one next the story shows its second line; back both finishes the activity and
		// stores the save point.
		story.onBackPressed();
		assertTrue(story.isFinishing());
	}

	@Test
	public void leavingTheStorySavesItsLastLine() throws Exception {
		playAndLeave(MainMenuTest.launch());
		Current current = new Gson().fromJson(saved(), Current.class);
		assertEquals("story", current.getFile());
		// The branch and score saved are those of the line last shown: Continue in the next test
		// shows that same line again, not the one after it.
		assertEquals("5", current.getBr());
		assertEquals("Chapter 1: the first planet", current.getS().getL());
		assertEquals("sensei", current.getA().getL());
		assertEquals(Integer.valueOf(1), current.getPs());
	}

	@Test
	public void continueRestoresTheSavedSceneActorAndLine() throws Exception {
		Activity main = MainMenuTest.launch();
		// Before any save Continue is hidden; after playAndLeave a fresh launch of the menu reads
		// the save and shows it.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.optContinue).getVisibility());
		playAndLeave(main);
		main = MainMenuTest.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.optContinue).getVisibility());
		Activity story = Play.start(main, R.id.optContinue);
		// Continue rebuilds the whole screen from the saved Current: title, scene image, actor
		// image and name, and the last shown line rather than the script's first line.
		assertEquals("Chapter 1: the first planet", text(story, R.id.titleTextView));
		assertEquals(R.drawable.pianeta_1, Play.image(story, R.id.sceneView));
		assertEquals(R.drawable.sensei, Play.image(story, R.id.actorImage));
		assertEquals("sensei", text(story, R.id.actorName));
		assertEquals("Numbers are your weapons: answer fast and answer right.", text(story, R.id.textView1));
		next(story);
		assertEquals("Are you ready to fight me?", text(story, R.id.textView1));
	}

	@Test
	public void aPauseKeepsTheStoryWhereItWas() throws Exception {
		Activity main = MainMenuTest.launch();
		main.findViewById(R.id.optNew).performClick();
		ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		next(story.get());
		// A full pause, stop, restart, start and resume must neither restart the script nor skip a
		// line: the second line stays and next still gives the third.
		story.pause().stop().restart().start().resume();
		assertEquals("Numbers are your weapons: answer fast and answer right.", text(story.get(), R.id.textView1));
		next(story.get());
		assertEquals("Are you ready to fight me?", text(story.get(), R.id.textView1));
	}

	@Test
	public void newGameOverASaveAsksFirst() throws Exception {
		Activity main = MainMenuTest.launch();
		playAndLeave(main);
		String save = saved();
		main.findViewById(R.id.optNew).performClick();
		// The dialog is the latest one Robolectric recorded; its title and message come from the
		// warn strings.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.warn), shadowOf(ask).getTitle());
		assertEquals(main.getString(R.string.new_game_warn), shadowOf(ask).getMessage());
		// The negative button closes the dialog, starts no activity and leaves the stored save
		// exactly as it was.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Play.idle(0);
		assertFalse(ask.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(save, saved());

		main.findViewById(R.id.optNew).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle(0);
		// The positive button resets the save point to an empty string instead of deleting it,
		// then starts the story from its first line.
		assertEquals("", saved());
		Activity story = Play.setup(shadowOf(main).getNextStartedActivity());
		assertEquals("Welcome to Math Wars, young warrior!", text(story, R.id.textView1));
	}

	static TextView level(Activity levels, String tag) {
		// Level views are found by tag, "1" to "3", from the window's decor view.
		return (TextView) levels.getWindow().getDecorView().findViewWithTag(tag);
	}

	static boolean locked(TextView level) {
		// A level counts as locked only if it is both unclickable and drawn with the disabled
		// background; either one alone is not enough.
		return !level.isClickable()
				&& shadowOf(level.getBackground()).getCreatedFromResId() == R.drawable.option_disabled;
	}

	@Test
	public void levelsOpenUpToTheSavedChapterAndPlayWithoutSaving() throws Exception {
		Activity levels = Play.start(MainMenuTest.launch(), R.id.optLevels);
		assertTrue(locked(level(levels, "1")) && locked(level(levels, "2")) && locked(level(levels, "3")));

		// With no wrong answers the first battle is won; three nexts reach the first line of the
		// second chapter, and back saves a score of 2.
		Activity story = StoryTest.firstBattle();
		Play.battle(story, 0);
		next(story);
		next(story);
		next(story);
		assertEquals("Who dares to land on my planet?", text(story, R.id.textView1));
		story.onBackPressed();
		String save = saved();
		assertEquals(Integer.valueOf(2), new Gson().fromJson(save, Current.class).getPs());

		levels = Play.start(MainMenuTest.launch(), R.id.optLevels);
		// With a score of 2 saved, levels 1 and 2 open and level 3 stays locked.
		assertTrue(level(levels, "1").isClickable() && level(levels, "2").isClickable());
		assertTrue(locked(level(levels, "3")));
		level(levels, "2").performClick();
		Activity level = Play.setup(shadowOf(levels).getNextStartedActivity());
		assertEquals("Level 2", text(level, R.id.titleTextView));
		assertEquals("afra", text(level, R.id.actorName));
		assertEquals("Back on my planet?", text(level, R.id.textView1));
		next(level);
		// Level 2 asks 3 questions; the next after the results finishes the level, and the save is
		// unchanged afterwards because level play does not save.
		assertEquals(3, Play.battle(level, 0));
		next(level);
		assertTrue(level.isFinishing());
		level.onBackPressed();
		assertEquals(save, saved());
	}
}

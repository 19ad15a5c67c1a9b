package it.garravia.mathwars.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import it.garravia.mathwars.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does: the manifest's launcher activity, then its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return Play.setup(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static String clickAndStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuShowsAfterTheSplashAndStartsEachPart() throws Exception {
		Activity main = launch();
		assertEquals(MainActivity.class, main.getClass());
		View options = main.findViewById(R.id.optionsLayout);
		ImageView scene = (ImageView) main.findViewById(R.id.sceneView);
		assertEquals(R.drawable.logo, shadowOf(scene.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, options.getVisibility());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, options.getVisibility());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(R.drawable.starfield, shadowOf(scene.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.optContinue).getVisibility());

		assertEquals(StoryActivity.class.getName(), clickAndStarted(main, R.id.optNew));
		assertEquals(LevelsActivity.class.getName(), clickAndStarted(main, R.id.optLevels));
		assertEquals(CreditsActivity.class.getName(), clickAndStarted(main, R.id.optCredits));

		main.findViewById(R.id.optExit).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(main.isFinishing());
	}
}

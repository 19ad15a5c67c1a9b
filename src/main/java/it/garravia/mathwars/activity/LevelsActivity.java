/*
 * Shows the level menu with looping music and enables only the levels that the saved progress
 * allows. On each resume, the save point from DBService is decoded by Gson into a Current, and
 * each tagged TextView under optionsLayout is compared with its getPs() value. Tapping an enabled
 * level starts StoryActivity with "LEVEL" plus its tag. The SoundPool is released whenever the
 * screen is left and recreated by playSound on resume.
 */
package it.garravia.mathwars.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.garravia.mathwars.R;
import it.garravia.mathwars.persistence.DBService;
import it.garravia.mathwars.pojo.Current;
import it.garravia.mathwars.service.Utils;

public class LevelsActivity extends Activity {
	private LinearLayout optionsLayout;
	private LinearLayout.LayoutParams optionLayoutParams;
	private SoundPool soundPool;
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_levels);
		optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// This first pool is released straight away by playSound in onResume.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		optionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		optionLayoutParams.setMargins(20, 50, 20, 0);
		// The tapped view's tag names the level: tag "3" sends "LEVEL3" under Utils.PARAM_LEVEL.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), StoryActivity.class);
				intent.putExtra(Utils.PARAM_LEVEL, "LEVEL" + v.getTag());
				startActivity(intent);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		playSound(R.raw.bgmmenu);
		DBService dbService = new DBService(getApplicationContext());
		Current cSaved = null;
		String savePoint = dbService.getSavePoint();
		if (savePoint != null && !savePoint.isEmpty()) {
			Gson gson = new Gson();
			cSaved = gson.fromJson(savePoint, Current.class);
		}
		// Expects each child of optionsLayout to be a ViewGroup holding TextViews, and leaves
		// untagged views unchanged. With no save, or no getPs value, every tagged level is
		// disabled. For example, getPs 2 enables tags "1" and "2" and disables "3"; a non-numeric
		// tag is skipped untouched.
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			ViewGroup v = (ViewGroup) optionsLayout.getChildAt(i);
			for (int j = 0; j < v.getChildCount(); j++) {
				TextView tv = (TextView) v.getChildAt(j);
				Object tag = tv.getTag();
				try {
					if (tag != null) {
						if (cSaved == null || cSaved.getPs() == null) {
							tv.setClickable(false);
							tv.setBackgroundResource(R.drawable.option_disabled);
						} else {
							Integer level = Integer.parseInt((String) tv.getTag());
							if (level.compareTo(cSaved.getPs()) <= 0) {
								tv.setClickable(true);
								tv.setOnClickListener(clickListener);
							} else {
								tv.setClickable(false);
								tv.setBackgroundResource(R.drawable.option_disabled);
							}
						}
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopMusic();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void stopMusic() {
		soundPool.release();
	}

	/**
	 * Releases the old pool and builds a new one, since a released pool cannot be reused. Playback
	 * starts only once the load completes and then loops endlessly (-1) at full volume; the method
	 * returns the sample id from load.
	 */
	private int playSound(int sound) {
		soundPool.release();
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sampleId, 1, 1, 0, -1, 1f);
			}
		});
		return soundPool.load(getApplicationContext(), sound, 1);
	}

}

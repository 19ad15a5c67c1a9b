/*
 * Runs the main menu. On create it fades out a logo, swaps in a starfield and reveals the menu
 * options. Each resume restarts the looping menu music and shows Continue only when DBService
 * holds a non-blank save point. New Game, Continue and Levels stop the music before starting their
 * activity, and Exit fades a tinted end image before finishing. The soundPool field is rebuilt by
 * playSound and released by stopMusic.
 */
package it.garravia.mathwars.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.garravia.mathwars.R;
import it.garravia.mathwars.persistence.DBService;
import it.garravia.mathwars.service.Utils;

public class MainActivity extends Activity {

	private DBService dbService;

	/**
	 * Replaced on each playSound call; stopMusic releases whichever pool is current at that
	 * moment.
	 */
	private SoundPool soundPool;

	private TextView optNewTextView;
	private TextView optContinueTextView;
	private TextView optLevelsTextView;
	private TextView optCreditsTextView;
	private TextView optExitTextView;
	private TextView titleTV;

	private RelativeLayout optionsLayout;
	
	private ImageView sceneView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//rimuove la schermata di blocco
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.activity_main);

		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"fonts/kh.ttf");

		this.sceneView = (ImageView) findViewById(R.id.sceneView);
		
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsLayout);

		optNewTextView = (TextView) findViewById(R.id.optNew);
		optContinueTextView = (TextView) findViewById(R.id.optContinue);
		optLevelsTextView = (TextView) findViewById(R.id.optLevels);
		optCreditsTextView = (TextView) findViewById(R.id.optCredits);
		optExitTextView = (TextView) findViewById(R.id.optExit);

		titleTV = (TextView) findViewById(R.id.titleTW);

		optNewTextView.setTypeface(customFont);
		optContinueTextView.setTypeface(customFont);
		optLevelsTextView.setTypeface(customFont);
		optCreditsTextView.setTypeface(customFont);
		optExitTextView.setTypeface(customFont);

		Typeface titleFont = Typeface.createFromAsset(getAssets(),
				"fonts/mw2.ttf");
		titleTV.setTypeface(titleFont);

		// Stays hidden until the intro timer's onFinish shows it, so no option can be tapped while
		// the logo plays.
		optionsLayout.setVisibility(View.INVISIBLE);

		dbService = new DBService(getApplicationContext());

		// Makes the hardware volume keys adjust the same music stream the menu plays on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		

		// ---------------- Start Listeners ---------------------
		optNewTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// A blank or whitespace-only value counts as no save point, which matches the
				// empty string that startNewGame stores.
				final String savePoint = dbService.getSavePoint();
				if (null != savePoint && !savePoint.trim().isEmpty()) {
					new AlertDialog.Builder(v.getContext())
							.setTitle(getString(R.string.warn))
							.setMessage(getString(R.string.new_game_warn))
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											startNewGame();
										}
									}).setNegativeButton(R.string.no, null)
							.show();
				} else {
					startNewGame();
				}
			}
		});

		optLevelsTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				stopMusic();

				Intent intent = new Intent(getApplicationContext(),
						LevelsActivity.class);

				startActivity(intent);
			}
		});

		optCreditsTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						CreditsActivity.class);

				startActivity(intent);
			}
		});

		optExitTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				optionsLayout.setVisibility(View.INVISIBLE);
				sceneView.setImageResource(getResources().getIdentifier("end",
						"drawable", getPackageName()));

				// Runs 3000 ms with 10 ms ticks; nothing changes for the first 2000 ms, then the
				// image fades and onFinish closes the activity.
				new CountDownTimer(3000, 10) {

					private int alpha = 255;
					private boolean done;

					public void onTick(long millisUntilFinished) {

						if (millisUntilFinished < 1000 && alpha > 0) {
							
							// The done flag means the filter is built only on the first tick of
							// the fade: greyscale, then red, green and blue scaled by 1, .95 and
							// .82.
							if (!done) {
								
								ColorMatrix matrixA = new ColorMatrix();
								matrixA.setSaturation(0);

								ColorMatrix matrixB = new ColorMatrix();
								matrixB.setScale(1f, .95f, .82f, 1.0f);

								matrixA.setConcat(matrixB, matrixA);
								ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
										matrixA);
								sceneView.setColorFilter(filter);
								this.done = true;
							}

							// Steps of 7 from 255 reach 0 after 37 ticks, about 370 ms; Math.max
							// stops the last step from going below 0.
							alpha = Math.max(alpha - 7, 0);
							sceneView.setAlpha(alpha);
						}
					}

					public void onFinish() {
						stopMusic();
						finish();
					}
				}.start();
			}
		});

		// ---------------- End Listeners ---------------------

		sceneView.setImageResource(getResources().getIdentifier("logo",
				"drawable", getPackageName()));

		// Once 2000 ms of the 5000 ms timer have passed, each 10 ms tick lowers alpha by 3, so 255
		// reaches exactly 0 after 85 ticks (about 850 ms); the alpha > 0 check then stops further
		// changes.
		new CountDownTimer(5000, 10) {
			private int alpha = 255;

			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished < 3000 && alpha > 0) {
					alpha -= 3;

					sceneView.setAlpha(alpha);
				}
			}

			public void onFinish() {
				sceneView.setAlpha(0);
				sceneView.setImageResource(getResources().getIdentifier(
						"starfield", "drawable", getPackageName()));

				// Leaves the starfield at alpha 255, fully opaque.
				for (int i = 0; i <= 255; i++) {
					sceneView.setAlpha(i);
				}

				optionsLayout.setVisibility(View.VISIBLE);
			}
		}.start();
	}

	private void startNewGame() {
		// Stores an empty string rather than deleting the row; the details column is not null, and
		// the menu treats a blank value as no save point.
		dbService.resetSavePoint("");
		
		Intent intent = new Intent(getApplicationContext(),
				StoryActivity.class);
		
		// StoryActivity gets no save point extra here, unlike the Continue path in onResume.
		intent.removeExtra(Utils.PARAM_SAVE_POINT);
		
		stopMusic();
		
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		playSound(R.raw.bgmmenu);

		// Read again on every resume so that Continue reflects whatever was saved since; the
		// listener captures this value.
		final String savePoint = dbService.getSavePoint();

		if (null != savePoint && !savePoint.trim().isEmpty()) {

			optContinueTextView.setVisibility(View.VISIBLE);

			optContinueTextView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							StoryActivity.class);

					intent.putExtra(Utils.PARAM_SAVE_POINT, savePoint);

					stopMusic();
					
					startActivity(intent);
				}
			});

		} else {
			optContinueTextView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		stopMusic();
	}

	private void stopMusic() {
		// The pool is not recreated here, so sound only starts again through playSound on the next
		// onResume.
		soundPool.release();
	}

	/**
	 * Releases the previous pool and builds a new one limited to one stream, then loads the
	 * resource asynchronously. Playback starts in the load callback with loop -1, so it repeats
	 * until the pool is released. Returns the sample id from load.
	 */
	private int playSound(int sound) {

		soundPool.release();
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {

						soundPool
								.play(sampleId, 1, 1, 0, -1, 1f);
					}
				});

		return soundPool.load(getApplicationContext(), sound, 1);
	}
}

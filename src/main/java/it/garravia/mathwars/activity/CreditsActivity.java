/*
 * Plays a scripted credits sequence by reading the raw resource "credits" line by line and turning
 * each line into screen updates. A tap on the next label calls readElabNextLine, which reads one
 * trimmed line and hands it to elabLine. Blank and comment lines are skipped, and lines opening
 * with Utils.JSON_START are parsed by Gson into scene, actor and option changes. Lines opening
 * with Utils.CMD_START are commands that stop or jump, and any other text becomes dialog. The
 * shared state is the open reader, the static READING_LINE counter and the static current
 * snapshot, which checkChanges compares against so that unchanged parts are not redrawn.
 */
package it.garravia.mathwars.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.garravia.mathwars.R;
import it.garravia.mathwars.pojo.A;
import it.garravia.mathwars.pojo.Current;
import it.garravia.mathwars.pojo.JsonObject;
import it.garravia.mathwars.pojo.O;
import it.garravia.mathwars.pojo.S;
import it.garravia.mathwars.service.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class CreditsActivity extends Activity {

	private TextView dialogTextView;
	private TextView actorNameTV;
	private TextView titleTextView;
	private TextView nextTV;
	private ImageView actorImageIV;
	private ImageView mainView;
	private Typeface customFont;
	private Typeface titleFont;
	private BufferedReader bufferedReader;
	private String line;
	private LinearLayout.LayoutParams optionLayoutParams;
	private LinearLayout.LayoutParams questionLayoutParams;
	/**
	 * True while option buttons wait for a choice; it stops a JSON line that carries options from
	 * reading on at once.
	 */
	private boolean isShowingOptions = false;
	private LinearLayout titleLayout;
	private LinearLayout optionsLayout;
	/**
	 * Counts the lines read from the current reader and is reset to 0 whenever a file is opened,
	 * so moveToLine treats numeric targets as 1-based line numbers in that file.
	 */
	private static int READING_LINE = 0;
	/**
	 * Snapshot of what is on screen, replaced on each resume; incoming JSON values are compared
	 * against it.
	 */
	private static Current current;
	private View.OnClickListener standardNextClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_story);
		dialogTextView = (TextView) findViewById(R.id.textView1);
		actorNameTV = (TextView) findViewById(R.id.actorName);
		actorImageIV = (ImageView) findViewById(R.id.actorImage);
		mainView = (ImageView) findViewById(R.id.sceneView);
		optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		nextTV = (TextView) findViewById(R.id.nextTextView);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		// Both overlays start hidden; only a scene label or an option list makes them visible.
		titleLayout.setVisibility(View.INVISIBLE);
		optionsLayout.setVisibility(View.INVISIBLE);
		optionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		optionLayoutParams.setMargins(20, 50, 20, 0);
		questionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		questionLayoutParams.setMargins(0, 0, 0, 30);
		customFont = Typeface.createFromAsset(getAssets(), "fonts/kh.ttf");
		titleFont = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
		titleTextView.setTypeface(titleFont);
		dialogTextView.setTypeface(customFont);
		actorNameTV.setTypeface(customFont);
		// Each tap advances one displayed step, because skipped lines are consumed recursively
		// inside the same call.
		standardNextClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readElabNextLine();
			}
		};
		nextTV.setOnClickListener(standardNextClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the state and reopening the file on every resume makes a return to the
		// activity replay the credits from the top, since onPause closed the previous reader.
		current = new Current();
		startPoint();
	}

	private void startPoint() {
		updateBufferedReader("credits");
		readMainFile();
	}

	private void readMainFile() {
		readElabNextLine();
	}

	/**
	 * Closing first keeps only one reader open. If UTF-8 were unsupported, the error is shown and
	 * the closed reader stays in the field.
	 */
	private void updateBufferedReader(String fileName) {
		closeCurrentBufferedReader();
		READING_LINE = 0;
		try {
			bufferedReader = new BufferedReader(
					new InputStreamReader(getFile(fileName), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			showException(e);
		}
	}

	/**
	 * Resolves the name to a raw resource id at runtime, so a script may name any file under
	 * res/raw; getIdentifier returns 0 for an unknown name.
	 */
	private InputStream getFile(String fileName) {
		return getResources().openRawResource(
				getResources().getIdentifier("raw/" + fileName, "raw", getPackageName()));
	}

	/**
	 * The counter is incremented before the read so that it equals the number of the line now held
	 * in line. A null read means end of input and finishes the activity, and an IO error sets line
	 * to null so that elabLine stops.
	 */
	private void readLine() {
		READING_LINE++;
		try {
			line = bufferedReader.readLine();
		} catch (IOException e) {
			showException(e);
			line = null;
			return;
		}
		if (line != null) {
			line = line.trim();
		} else {
			showEnd();
		}
	}

	private void readElabNextLine() {
		readLine();
		elabLine();
	}

	private void moveToLine(int fromLine) {
		readLine();
		while (line != null && READING_LINE < fromLine && fromLine >= 0) {
			readLine();
		}
	}

	/**
	 * Leaves the first line containing CMD_START + br + CMD_END in line; with no such line the
	 * reader reaches end of input and the activity finishes.
	 */
	private void moveToBr(String br) {
		readLine();
		while (line != null && !line.contains(Utils.CMD_START + br + Utils.CMD_END)) {
			readLine();
		}
	}

	private void goToBr(String br) {
		if (br != null) {
			try {
				int lf = Integer.parseInt(br);
				moveToLine(lf);
			} catch (NumberFormatException e) {
				moveToBr(br);
			}
		}
	}

	/**
	 * When a JSON block or command shares a line with text, the line is split just after the last
	 * end marker: the part up to it is parsed and the rest is shown as dialog.
	 */
	private void elabLine() {
		// end of file reached: the activity is already finishing
		if (line == null) {
			return;
		}
		if (line.isEmpty() || line.startsWith(Utils.COMMENT_1) || line.startsWith(Utils.COMMENT_2)) {
			readElabNextLine();
		} else if (line.startsWith(Utils.JSON_START)) {
			if (line.endsWith(Utils.JSON_END)) {
				parseJsonObject(line);
				// If no options are shown, a JSON-only line shows no text, so the next line is
				// processed at once; otherwise reading waits for a tap on an option.
				if (!isShowingOptions) {
					readElabNextLine();
				}
			} else {
				parseJsonObject(line.substring(0, line.lastIndexOf(Utils.JSON_END) + 1));
				updateDialog(line.substring(line.lastIndexOf(Utils.JSON_END) + 1));
			}
		} else if (line.startsWith(Utils.CMD_START)) {
			if (line.endsWith(Utils.CMD_END)) {
				parseCommand(line);
			} else {
				parseCommand(line.substring(0, line.lastIndexOf(Utils.CMD_END) + 1));
				updateDialog(line.substring(line.lastIndexOf(Utils.CMD_END) + 1));
			}
		} else {
			updateDialog(line);
		}
	}

	private void updateDialog(String text) {
		dialogTextView.setText(text);
	}

	private void showNext() {
		nextTV.setVisibility(View.VISIBLE);
	}

	private void hideNext() {
		nextTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * Any parse or drawing error raised inside checkChanges lands here, shows the generic error
	 * and closes the reader.
	 */
	private void parseJsonObject(String jsonObject) {
		if (jsonObject != null && !jsonObject.isEmpty()) {
			Gson gson = new Gson();
			try {
				JsonObject all = gson.fromJson(jsonObject, JsonObject.class);
				checkChanges(all);
			} catch (Exception e) {
				showException(e);
			}
		}
	}

	/**
	 * A stop command finishes the activity. Any other command that is neither stop nor goto shows
	 * nothing and does not advance.
	 */
	private void parseCommand(String cmd) {
		if (cmd != null && !cmd.isEmpty()) {
			if (cmd.equals(Utils.CMD_START + Utils.CMD_STOP + Utils.CMD_END)) {
				showEnd();
			}
			if (cmd.startsWith(Utils.CMD_START + Utils.CMD_GOTO)) {
				parseGoToCmd(cmd);
				// goToBr leaves the target line in line, so this processes the line after it; a
				// goto with neither attribute just continues with the next line.
				readElabNextLine();
			}
		}
	}

	/**
	 * A file attribute reopens that file from its start, optionally jumping inside it, while a
	 * branch attribute alone jumps within the current file.
	 */
	private void parseGoToCmd(String cmd) {
		String fAttr = Utils.getFileAttr(cmd);
		String brAttr = Utils.getBrAttr(cmd);
		if (fAttr != null || brAttr != null) {
			if (fAttr != null) {
				updateBufferedReader(fAttr);
				if (brAttr != null) {
					goToBr(brAttr);
				}
			} else {
				goToBr(brAttr);
			}
		}
	}

	/**
	 * Only parts that differ from current are redrawn, and a non-empty option list hides the next
	 * label while the choices are shown.
	 */
	private void checkChanges(JsonObject jo) {
		if (jo != null) {
			if (jo.getS() != null && !jo.getS().equals(current.getS())) {
				updateScene(jo.getS());
			}
			if (jo.getA() != null && !jo.getA().equals(current.getA())) {
				updateActor(jo.getA());
			}
			if (jo.getOs() != null && !jo.getOs().isEmpty()) {
				hideNext();
				isShowingOptions = true;
				showOptions(jo.getOs());
			}
		}
	}

	/**
	 * Once a scene is recorded, its image and label are redrawn only when they change; the first
	 * scene is stored as current and drawn whole.
	 */
	private void updateScene(S scene) {
		if (current.getS() != null) {
			if (scene.getI() != null && !scene.getI().equals(current.getS().getI())) {
				changesSceneImage(scene);
			}
			if (scene.getL() != null && !scene.getL().equals(current.getS().getL())) {
				changesSceneLabel(scene);
			}
		} else {
			current.setS(scene);
			changesWholeScene(scene);
		}
	}

	private void changesWholeScene(S scene) {
		changesSceneImage(scene);
		changesSceneLabel(scene);
	}

	private void changesSceneImage(S scene) {
		int imgId = getResources().getIdentifier(scene.getI(), "drawable", getPackageName());
		mainView.setImageResource(imgId);
		current.getS().setI(scene.getI());
	}

	/**
	 * The label slides in over 3 s and then out over 2 s. The next label stays hidden until the
	 * timer below runs, so the player cannot advance during the title.
	 */
	private void changesSceneLabel(S scene) {
		hideNext();
		titleLayout.setVisibility(View.VISIBLE);
		Animation slideIn = AnimationUtils.makeInAnimation(getApplicationContext(), true);
		slideIn.setDuration(3000);
		titleTextView.setText(scene.getL());
		titleTextView.setAnimation(slideIn);
		slideIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation slideOut = AnimationUtils
						.makeOutAnimation(getApplicationContext(), true);
				slideOut.setDuration(2000);
				titleTextView.setAnimation(slideOut);
				// 1900 ms falls just inside the 2000 ms slide-out, so the title layout is hidden
				// as the slide-out ends; onTick is not used.
				new CountDownTimer(1900, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						titleLayout.setVisibility(View.INVISIBLE);
						showNext();
					}
				}.start();
			}
		});
		current.getS().setL(scene.getL());
	}

	/**
	 * Parts are compared only when the incoming label matches the recorded one; otherwise the
	 * actor is stored and drawn whole. The colour is redrawn when it is null or differs, so a
	 * missing colour resets to the default each time.
	 */
	private void updateActor(A actor) {
		if (current.getA() != null && current.getA().getL() != null
				&& current.getA().getL().equals(actor.getL())) {
			if (actor.getI() != null && !actor.getI().equals(current.getA().getI())) {
				changesActorImage(actor);
			}
			if (actor.getL() != null && !actor.getL().equals(current.getA().getL())) {
				changesActorLabel(actor);
			}
			if (actor.getBgc() == null
					|| (actor.getBgc() != null && !actor.getBgc().equals(
							current.getA().getBgc()))) {
				changesActorBgColor(actor);
			}
		} else {
			current.setA(actor);
			changesWholeActor(actor);
		}
	}

	private void changesWholeActor(A actor) {
		changesActorImage(actor);
		changesActorLabel(actor);
		changesActorBgColor(actor);
	}

	private void changesActorImage(A actor) {
		int imgId = getResources().getIdentifier(actor.getI(), "drawable", getPackageName());
		actorImageIV.setImageResource(imgId);
		current.getA().setI(actor.getI());
	}

	private void changesActorLabel(A actor) {
		actorNameTV.setText(actor.getL());
		current.getA().setL(actor.getL());
	}

	/**
	 * A null or empty colour falls back to R.color.blue_dark and records null. Other strings go to
	 * Color.parseColor, such as "#RRGGBB", whose IllegalArgumentException on bad input reaches
	 * parseJsonObject's catch.
	 */
	private void changesActorBgColor(A actor) {
		String bgc;
		if (actor.getBgc() == null || actor.getBgc().isEmpty()) {
			bgc = null;
			actorNameTV.setBackgroundColor(getResources().getColor(R.color.blue_dark));
		} else {
			bgc = actor.getBgc();
			actorNameTV.setBackgroundColor(Color.parseColor(actor.getBgc()));
		}
		current.getA().setBgc(bgc);
	}

	/**
	 * Removing the old views first keeps choices from earlier prompts from piling up.
	 */
	private void showOptions(List<O> options) {
		dialogTextView.setText(R.string.option_choose);
		optionsLayout.removeAllViews();
		for (final O option : options) {
			optionsLayout.addView(getTextViewFromOption(option));
		}
		optionsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A tap clears the waiting flag and opens the option's file when it differs from
	 * current.getFile(). It then jumps to the branch if one is given or reads the next line, and
	 * processes the landed line before hiding the options.
	 */
	private TextView getTextViewFromOption(final O option) {
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tvtemplate, null);
		tv.setText(option.getL());
		tv.setPadding(0, 5, 0, 5);
		tv.setLayoutParams(optionLayoutParams);
		tv.setTypeface(customFont);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowingOptions = false;
				if (option.getFile() != null && !option.getFile().trim().isEmpty()
						&& !option.getFile().trim().equals(current.getFile())) {
					updateBufferedReader(option.getFile().trim());
					if (option.getBr() != null && !option.getBr().trim().isEmpty()) {
						goToBr(option.getBr().trim());
					} else {
						readLine();
					}
				} else {
					if (option.getBr() != null && !option.getBr().trim().isEmpty()) {
						goToBr(option.getBr().trim());
					} else {
						readLine();
					}
				}
				elabLine();
				optionsLayout.setVisibility(View.INVISIBLE);
				showNext();
			}
		});
		return tv;
	}

	private void closeCurrentBufferedReader() {
		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				showException(e);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		ending();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ending();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ending();
		super.onPause();
	}

	@Override
	protected void onStop() {
		ending();
		super.onStop();
	}

	/**
	 * Runs on back, pause, stop and destroy, so the reader is closed as soon as the activity
	 * leaves the foreground; onResume opens a new one.
	 */
	private void ending() {
		closeCurrentBufferedReader();
	}

	private void showEnd() {
		finish();
	}

	/**
	 * Closing the reader stops further script reading, and the dialog shows the generic error
	 * text.
	 */
	private void showException(Exception e) {
		closeCurrentBufferedReader();
		dialogTextView.setText(R.string.error_generic);
	}

}

/*
 * Runs a scripted story screen. It reads a raw text resource line by line and turns each line into
 * dialog, scene and actor changes, branching choices, jumps or a timed arithmetic quiz. Control
 * runs from readLine, which advances the shared line counter, into elabLine, which dispatches to
 * updateDialog, parseJsonObject/checkChanges or parseCommand. Most paths then either wait for a
 * tap on Next or an option, or call readElabNextLine again. The static Current object records
 * file, position, scene, actor and score; resetSP serializes it whenever a dialog line is shown so
 * that ending can persist it. Quiz state lives in the question fields and is advanced by
 * CountDownTimer callbacks and option clicks.
 */
package it.garravia.mathwars.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import it.garravia.mathwars.R;
import it.garravia.mathwars.persistence.DBService;
import it.garravia.mathwars.pojo.A;
import it.garravia.mathwars.pojo.Current;
import it.garravia.mathwars.pojo.JsonObject;
import it.garravia.mathwars.pojo.O;
import it.garravia.mathwars.pojo.Q;
import it.garravia.mathwars.pojo.S;
import it.garravia.mathwars.pojo.SavePoint;
import it.garravia.mathwars.service.Converter;
import it.garravia.mathwars.service.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Reading position and Current are static fields, so they outlive a single instance; startPoint
 * reinitialises or restores them on every resume.
 */
public class StoryActivity extends Activity {

	/**
	 * Holds the trimmed line most recently read, or null once the reader is exhausted or has
	 * failed; elabLine always acts on this value.
	 */
	private String line;

	/**
	 * READING_LINE counts readLine calls on READING_FILE since updateBufferedReader reset it to 0,
	 * so after the first read it is 1; its text form is what current stores as the br position.
	 */
	private static String READING_FILE = "";
	private static int READING_LINE = 0;

	private TextView dialogTextView;
	private TextView actorNameTV;
	private TextView nextTV;
	private ImageView actorImageIV;
	private ImageView mainView;

	private LinearLayout titleLayout;

	private LinearLayout.LayoutParams optionLayoutParams;
	private LinearLayout.LayoutParams resultLayoutParams;
	private LinearLayout.LayoutParams questionLayoutParams;

	private LinearLayout optionsLayout;

	private TextView titleTextView;

	private BufferedReader bufferedReader;

	private Typeface customFont;

	private Typeface titleFont, questionFont;

	private CountDownTimer optionsCountDownTimer;

	private OnClickListener standardNextClickListener;

	private DBService dbService;

	/**
	 * Replaced by a new instance in startPoint for fresh and level starts, or by restoreFromSP
	 * with a copy of the saved one; the scene, actor and score methods then mutate it in place.
	 */
	private static Current current = new Current();

	/**
	 * Created lazily by the first resetSP call and holds the latest JSON snapshot of current; it
	 * stays null until a dialog line has been shown with saving enabled, and while null ending
	 * saves nothing.
	 */
	private SavePoint savePoint;

	/**
	 * True only for a normal story start; level starts leave it false, so they neither snapshot
	 * nor persist progress.
	 */
	private boolean isSaveEnabled;

	private SoundPool soundPool;

	/**
	 * These two flags stop elabLine from auto-advancing after a bare JSON line, so reading waits
	 * for an option tap or for the scene label animation to finish.
	 */
	private boolean isShowingOptions = false;
	private boolean isShowingSceneLabel = false;
	/* Questions */
	private int questionsNumber;
	private String questionCmd;
	private List<Q> questions;
	private boolean isRightAnswer;
	/**
	 * questionShown indexes questions from 0; questionsScore sums the ps values of picked answers
	 * that have a positive ps; answersDuration adds, per question, the milliseconds from
	 * answerStart to the answer or the timeout.
	 */
	private int questionShown;
	private int questionsScore;
	private long answerStart;
	private long answersDuration;

	/* Timer */
	private long timeoutTimer = 11000; // 11 seconds
	/**
	 * With an 11000 ms limit and 1000 ms ticks, the countdown shows roughly 10 down to 1 before
	 * onFinish moves on.
	 */
	private long stepTimer = 1000; // 1 second

	/**
	 * Binds views, prepares fonts, three sets of layout params and the reusable answer countdown;
	 * reading itself starts in onResume, so it runs again after every pause.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_story);
		dialogTextView = (TextView) findViewById(R.id.textView1);
		actorNameTV = (TextView) findViewById(R.id.actorName);
		actorImageIV = (ImageView) findViewById(R.id.actorImage);
		mainView = (ImageView) findViewById(R.id.sceneView);
		optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		nextTV = (TextView) findViewById(R.id.nextTextView);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		titleLayout.setVisibility(View.INVISIBLE);
		optionsLayout.setVisibility(View.INVISIBLE);
		optionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels. Story options use these, answers use questionLayoutParams, and
		// result rows and the retry button use resultLayoutParams.
		optionLayoutParams.setMargins(20, 50, 20, 0);
		resultLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		resultLayoutParams.setMargins(20, 0, 20, 10);
		questionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		questionLayoutParams.setMargins(50, 0, 50, 50);
		customFont = Typeface.createFromAsset(getAssets(), "fonts/kh.ttf");
		titleFont = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
		questionFont = Typeface
				.createFromAsset(getAssets(), "fonts/question.ttf");
		titleTextView.setTypeface(titleFont);
		dialogTextView.setTypeface(customFont);
		actorNameTV.setTypeface(customFont);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Default Next behaviour hides the options and continues with the following line; the quiz
		// failure path swaps it out temporarily and restores it before retrying.
		standardNextClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsLayout.setVisibility(View.INVISIBLE);
				readElabNextLine();
			}
		};
		nextTV.setOnClickListener(standardNextClickListener);
		optionsCountDownTimer = new CountDownTimer(timeoutTimer, stepTimer) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, e.g. 4800 ms gives 4; once at most half of timeoutTimer
				// (5500 ms) remains, the hurry-up text is appended.
				int seconds = (int) millisUntilFinished / 1000;
				if (millisUntilFinished <= timeoutTimer / 2)
					dialogTextView.setText(seconds
							+ getString(R.string.hurry_up));
				else
					dialogTextView.setText(seconds + "");
			}

			@Override
			public void onFinish() {
				// A timeout is treated as an unanswered question: isRightAnswer stays false and
				// the score is unchanged.
				showNextQuestion();
			}

		};
		dbService = new DBService(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because ending runs on pause and writes the save point into the intent, this call
		// resumes a normal story from the snapshot rather than restarting it.
		startPoint();
	}

	private void startPoint() {
		playSound(R.raw.bgmdialog);
		// A non-blank level extra means a level start: the levels file is scanned to that level's
		// position and the line found there is processed directly; otherwise the intent's save
		// point decides between a restore and a fresh story.
		String level = getIntent().getStringExtra(Utils.PARAM_LEVEL);
		if (level == null || level.trim().isEmpty()) {
			// start normal
			isSaveEnabled = true;
			SavePoint sp = getSP();
			if (sp == null || !sp.isValid()) {
				// normal start, no Save Point, no level
				current = new Current();
				updateBufferedReader(Utils.FILE_STORY);
				// Reads and processes the first line of the story file.
				readMainFile();
			} else {
				// Restore Save Point
				restoreFromSP(sp);
			}
		} else {
			// start from level
			isSaveEnabled = false;
			current = new Current();
			updateBufferedReader(Utils.FILE_LEVELS);
			goToBr(level);
			elabLine();
		}
	}

	/**
	 * Returns null for a missing or blank extra, so startPoint falls back to a fresh start.
	 */
	private SavePoint getSP() {
		String sp = getIntent().getStringExtra(Utils.PARAM_SAVE_POINT);
		if (sp != null && !sp.trim().isEmpty()) {
			return new SavePoint(sp);
		}
		return null;
	}

	private void restoreFromSP(SavePoint sp) {
		Gson gson = new Gson();
		// The save point string is the Gson JSON of a Current as written by resetSP, and it is
		// rebuilt here into a copy.
		Current cSaved = gson.fromJson(sp.getCurrent(), Current.class);
		current = new Current(cSaved);
		if (current != null) {
			// load everything from current
			S savedS = current.getS();
			A savedA = current.getA();
			String fileName = current.getFile();
			String br = current.getBr();
			if (savedS != null) {
				// Scene and actor are redrawn before reading resumes, since the lines between the
				// start of the file and the saved position are skipped without being processed.
				changesWholeScene(savedS);
			}
			if (savedA != null) {
				changesWholeActor(savedA);
			}
			if (fileName != null) {
				updateBufferedReader(fileName);
				// The saved br is normally the line number written by readLine, so goToBr takes
				// the numeric path and the line shown when the snapshot was taken is processed
				// again.
				if (br != null) {
					goToBr(br);
					elabLine();
				} else {
					readMainFile();
				}
			} else {
				dialogTextView.setText(R.string.error_no_file);
			}
		} else {
			dialogTextView.setText(R.string.error_load_save);
		}
	}

	private void readMainFile() {
		readElabNextLine();
	}

	private void updateBufferedReader(String fileName) {
		// Closing first and then resetting the counter to 0 keeps READING_LINE in step with the
		// new reader; current records the file and position "0" at once.
		closeCurrentBufferedReader();
		READING_FILE = fileName;
		READING_LINE = 0;
		current.setFile(READING_FILE);
		current.setBr(READING_LINE + "");
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(
					getFile(fileName), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			showException(e);
		}
	}

	/**
	 * Resolves the name against this package's raw resources at run time, so the story and jump
	 * targets name files without an extension.
	 */
	private InputStream getFile(String fileName) {
		return getResources().openRawResource(
				getResources().getIdentifier("raw/" + fileName, "raw",
						getPackageName()));
	}

	/**
	 * The counter advances before reading, so even a failed or end-of-file read moves the recorded
	 * position. At end of file showEnd finishes the activity, and elabLine then sees null and does
	 * nothing.
	 */
	private void readLine() {
		READING_LINE++;
		current.setBr(READING_LINE + "");
		try {
			line = bufferedReader.readLine();
		} catch (IOException e) {
			showException(e);
			line = null;
			return;
		}
		if (line != null)
			line = line.trim();
		else
			showEnd();
	}

	private void readElabNextLine() {
		readLine();
		elabLine();
	}

	private void moveToLine(int fromLine) {
		readLine();
		while (line != null && READING_LINE < fromLine && fromLine >= 0)
			readLine();
	}

	/**
	 * Scans forward from the current position only, until a line contains the label wrapped in
	 * CMD_START and CMD_END, and leaves that line current; a label earlier in the file is not
	 * found, so reading runs to the end.
	 */
	private void moveToBr(String br) {
		readLine();
		while (line != null && !line.contains(Utils.CMD_START + br + Utils.CMD_END))
			readLine();
	}

	/**
	 * A br that parses as an integer is a line number and anything else is a label; e.g. "12" goes
	 * to moveToLine and "intro" goes to moveToBr.
	 */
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

	private void elabLine() {
		// end of file already handled by showEnd()
		if (line == null)
			return;
		// Blank and comment lines are skipped by recursion through readElabNextLine, one nested
		// call per skipped line.
		if (line.isEmpty() || line.startsWith(Utils.COMMENT_1) || line.startsWith(Utils.COMMENT_2))
			readElabNextLine();
		else if (line.startsWith(Utils.JSON_START)) {
			if (line.endsWith(Utils.JSON_END)) {
				parseJsonObject(line);
				// A bare JSON line has no text to show, so reading continues unless it opened
				// options or a scene label that must be waited for.
				if (!isShowingOptions && !isShowingSceneLabel)
					readElabNextLine();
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

	/**
	 * Every line actually shown refreshes the save point, so a resume repeats the current dialog
	 * line.
	 */
	private void updateDialog(String text) {
		resetSP();
		dialogTextView.setText(text);
	}

	private void showNext() {
		titleLayout.setVisibility(View.INVISIBLE);
		nextTV.setVisibility(View.VISIBLE);
	}

	private void hideNext() {
		nextTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * Serializes current as it is at this moment; later mutations are only captured by the next
	 * call.
	 */
	private void resetSP() {
		if (isSaveEnabled) {
			Gson gson = new Gson();
			String jsonString = gson.toJson(current);
			if (savePoint == null)
				savePoint = new SavePoint();
			savePoint.setCurrent(jsonString);
		}
	}

	/**
	 * Gson errors and errors raised while applying the changes are caught and reported through
	 * showException, which also closes the reader.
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
	 * The stop command must match exactly; goto and question are matched by prefix so they can
	 * carry attributes, and any other command is skipped by reading on.
	 */
	private void parseCommand(String cmd) {
		if (cmd != null && !cmd.isEmpty()) {
			if (cmd.equals(Utils.CMD_START + Utils.CMD_STOP + Utils.CMD_END))
				showEnd();
			else if (cmd.startsWith(Utils.CMD_START + Utils.CMD_GOTO)) {
				parseGoToCmd(cmd);
				// After the jump the next line is read, so the target line itself (the label line,
				// or line n for a numeric br) is consumed and the line after it is processed; with
				// only a file attribute, this reads that file's first line.
				readElabNextLine();
			} else if (cmd.startsWith(Utils.CMD_START + Utils.CMD_QUESTION))
				parseQuestionCmd(cmd);
			else
				readElabNextLine();
		}
	}

	/**
	 * With neither attribute the command does nothing, and reading simply continues in the same
	 * file.
	 */
	private void parseGoToCmd(String cmd) {
		String fAttr = Utils.getFileAttr(cmd);
		String brAttr = Utils.getBrAttr(cmd);
		if (fAttr != null || brAttr != null) {
			if (fAttr != null) {
				updateBufferedReader(fAttr);
				if (brAttr != null)
					goToBr(brAttr);
			} else
				goToBr(brAttr);
		}
	}

	/**
	 * The raw command is kept in questionCmd so that both retry paths can rebuild the same
	 * question list.
	 */
	private void parseQuestionCmd(String cmd) {
		hideNext();
		questionCmd = cmd;
		final List<Q> questionsLoc = Utils.getQuestions(cmd);
		// An empty or unparsable list shows an error and leaves Next hidden.
		if (questionsLoc == null || questionsLoc.isEmpty()) {
			dialogTextView.setText(R.string.error_load_question);
		} else {
			isShowingOptions = true;
			questionShown = 0;
			questionsScore = 0;
			answersDuration = 0;
			questions = questionsLoc;
			// A 4000 ms lead-in with 1000 ms ticks shows ready, then go with the SUFFIX_CRYING
			// image once under 2000 ms remain; onFinish fixes questionsNumber and shows the first
			// question.
			CountDownTimer preQuestion = new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished < 2000) {
						changeActorImageQuestion(Utils.SUFFIX_CRYING);
						dialogTextView.setText(R.string.go);
					} else
						dialogTextView.setText(R.string.ready);
				}

				@Override
				public void onFinish() {
					optionsLayout.setVisibility(View.VISIBLE);
					questionsNumber = questions.size();
					isRightAnswer = false;
					titleLayout.setVisibility(View.VISIBLE);
					titleTextView.setTypeface(questionFont);
					playSound(R.raw.bgmbattle);
					showQuestion();
				}
			};
			preQuestion.start();
		}
	}

	/**
	 * The image name becomes the actor's getL value followed by the suffix, so the empty suffix
	 * gives the image named exactly like the label; this requires current to hold an actor.
	 */
	private void changeActorImageQuestion(String emotion) {
		A actor = current.getA();
		actor.setI(actor.getL() + emotion);
		changesActorImage(actor);
	}

	/**
	 * Replaces the option views with this question's answers, restarts the answer countdown from
	 * the full limit and stamps answerStart for timing.
	 */
	private void showQuestion() {
		Q question = questions.get(questionShown);
		changeActorImageQuestion("");
		titleTextView.setText(getString(R.string.how_much_is) + " "
				+ question.getQ() + " " + getString(R.string.question_mark));
		Animation slideIn = AnimationUtils.makeInAnimation(
				getApplicationContext(), true);
		slideIn.setDuration(2000);
		titleTextView.setAnimation(slideIn);
		List<O> os = Converter.answersToOptions(question.getAsws());
		optionsLayout.removeAllViews();
		optionsLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		for (O option : os) {
			optionsLayout.addView(getQuestionTextViewFromOption(option));
		}
		// Cancelling first makes the restart work even when the previous countdown is still
		// running.
		optionsCountDownTimer.cancel();
		optionsCountDownTimer.start();
		answerStart = System.currentTimeMillis();
	}

	/**
	 * Before the last question it adds the elapsed time, advances the index and runs a 1000 ms
	 * feedback pause showing right or wrong before the next question; after the last one it shows
	 * the results and picks an ending by score.
	 */
	private void showNextQuestion() {
		long delay = 1000;
		// With 5 questions, indices 0 to 3 take this branch and index 4 goes to the results.
		if (questionShown < questionsNumber - 1) {
			answersDuration += System.currentTimeMillis() - answerStart;
			questionShown++;
			Animation slideOut = AnimationUtils.makeOutAnimation(
					getApplicationContext(), true);
			slideOut.setDuration(2000);
			titleTextView.setAnimation(slideOut);

			CountDownTimer postAnswer = new CountDownTimer(delay, 500) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (isRightAnswer) {
						changeActorImageQuestion(Utils.SUFFIX_SAD);
						dialogTextView.setText(R.string.answer_right);
					} else {
						changeActorImageQuestion(Utils.SUFFIX_HAPPY);
						dialogTextView.setText(R.string.answer_wrong);
					}
				}

				@Override
				public void onFinish() {
					isRightAnswer = false;
					showQuestion();
				}
			};
			postAnswer.start();
		} else {
			answersDuration += System.currentTimeMillis() - answerStart;
			showResults();
			// Thresholds compare score with count. With 10 questions, 10 is perfect, 6 or 7 is
			// enough, 8 or 9 is almost perfect, and 5 or less fails.
			if (questionsScore == questionsNumber) {
				changeActorImageQuestion(Utils.SUFFIX_SAD);
				dialogTextView.setText(dialogTextView.getText() + "\n"
						+ getString(R.string.score_perfect));
				// Passing outcomes show Next with the standard listener, so the story continues
				// after the question command.
				showNext();
			} else if (questionsScore > questionsNumber * 0.5
					&& questionsScore < questionsNumber * 0.8) {
				changeActorImageQuestion(Utils.SUFFIX_SAD);
				dialogTextView.setText(dialogTextView.getText() + "\n"
						+ getString(R.string.score_enough));
				showNext();
			} else if (questionsScore >= questionsNumber * 0.8) {
				changeActorImageQuestion(Utils.SUFFIX_SAD);
				dialogTextView.setText(dialogTextView.getText() + "\n"
						+ getString(R.string.score_almost_perfect));
				showNext();
			} else {
				changeActorImageQuestion(Utils.SUFFIX_HAPPY);
				dialogTextView.setText(dialogTextView.getText() + "\n"
						+ getString(R.string.score_failed));
				// On failure, after 2000 ms Next is rewired to restore the standard listener and
				// restart the same quiz from questionCmd, so the story cannot advance until a
				// retry passes.
				CountDownTimer endQuestionFailed = new CountDownTimer(2000,
						1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						dialogTextView.setText(getString(R.string.retry));
						nextTV.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
									optionsLayout
											.setBackgroundColor(getResources()
													.getColor(
															R.color.transparent));
								nextTV.setOnClickListener(standardNextClickListener);
								parseQuestionCmd(questionCmd);
							}
						});
						showNext();
					}
				};
				endQuestionFailed.start();
			}
		}
	}

	/**
	 * Replaces the answer views with a summary. For example, 25400 ms over 4 questions shows 25
	 * seconds in total and an average of 6.35 seconds, and 3 right out of 4 gives 3.75 stars.
	 */
	private void showResults() {
		playSound(R.raw.bgmdialog);
		titleTextView.setTypeface(titleFont);
			optionsLayout.setBackgroundColor(getResources().getColor(
					R.color.transparentwhite));
		dialogTextView.setText(R.string.questions_score);
		dialogTextView.setText(dialogTextView.getText() + " "
				+ questionsScore + " "
				+ getString(R.string.score_right_answers_on) + " "
				+ questionsNumber);
		titleTextView.setText(R.string.score_result);
		optionsLayout.removeAllViews();
		optionsLayout
				.addView(getResultTextViewFromOption(getString(R.string.score_question_number)
						+ " " + questionsNumber));
		optionsLayout
				.addView(getResultTextViewFromOption(getString(R.string.score_right_answers)
						+ " " + questionsScore));
		optionsLayout
				.addView(getResultTextViewFromOption(getString(R.string.score_elapsed_time)
						+ " "
						+ answersDuration
						/ 1000
						+ " "
						+ getString(R.string.score_seconds)));
		// Only reached after a non-empty list was loaded, so questionsNumber is at least 1 here.
		float averageSeconds = (((float) answersDuration) / questionsNumber) / 1000;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		optionsLayout.addView(getResultTextViewFromOption(getString(R.string.score_average_answers)
				+ " "
				+ df.format(averageSeconds) + " " + getString(R.string.score_seconds)));
		RatingBar rb = new RatingBar(this);
		rb.setEnabled(false);
		rb.setNumStars(5);
		rb.setLayoutParams(resultLayoutParams);
		rb.setRating(((float) questionsScore / questionsNumber) * 5);
		optionsLayout.addView(rb);
		TextView optRetry = (TextView) getLayoutInflater().inflate(
				R.layout.tvtemplate, null);
		optRetry.setText(getString(R.string.retry_btn));
		optRetry.setPadding(20, 5, 20, 5);
		optRetry.setLayoutParams(resultLayoutParams);
		optRetry.setTypeface(customFont);
		// The retry button restarts the quiz directly, without going through Next.
		OnClickListener listener = new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
					optionsLayout.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				optionsLayout.setVisibility(View.INVISIBLE);
				nextTV.setOnClickListener(standardNextClickListener);
				parseQuestionCmd(questionCmd);
			}
		};
		optRetry.setOnClickListener(listener);
		optionsLayout.addView(optRetry);
	}

	private TextView getResultTextViewFromOption(String result) {
		TextView tv = (TextView) getLayoutInflater().inflate(
				R.layout.resulttvtemplate, null);
		tv.setText(result);
		tv.setPadding(0, 5, 0, 5);
		tv.setLayoutParams(resultLayoutParams);
		tv.setTypeface(customFont);
		return tv;
	}

	/**
	 * An option with a positive ps counts as a right answer: it uses its own template and adds ps
	 * to the score when tapped, while the others score nothing.
	 */
	private TextView getQuestionTextViewFromOption(final O option) {
		final Integer ps = option.getPs();
		TextView tv;
		if (ps != null && ps > 0)
			tv = (TextView) getLayoutInflater().inflate(
					R.layout.questtvtemplate, null);
		else
			tv = (TextView) getLayoutInflater().inflate(
					R.layout.wrongquesttvtemplate, null);
		tv.setText(option.getL());
		tv.setLayoutParams(questionLayoutParams);
		tv.setTypeface(customFont);
		// The index is captured when the view is built. During the feedback pause questionShown
		// has already moved on, so taps on the old answers still on screen are ignored.
		final int question = questionShown;
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (question != questionShown)
					return;
				optionsCountDownTimer.cancel();
				if (ps != null && ps > 0) {
					isRightAnswer = true;
					questionsScore += ps;
				} else
					isRightAnswer = false;
				showNextQuestion();
			}
		};
		tv.setOnClickListener(listener);
		return tv;
	}

	/**
	 * Only parts that differ from current, by equals, are applied; a non-empty option list hides
	 * Next and blocks auto-advance until an option is tapped.
	 */
	private void checkChanges(JsonObject json) {
		if (json != null) {
			if (json.getS() != null && !json.getS().equals(current.getS()))
				updateScene(json.getS());
			if (json.getA() != null && !json.getA().equals(current.getA()))
				updateActor(json.getA());
			if (json.getOs() != null && !json.getOs().isEmpty()) {
				hideNext();
				isShowingOptions = true;
				showOptions(json.getOs());
			}
		}
	}

	/**
	 * With a scene already present, only a changed image or label is applied; the first scene is
	 * adopted whole. A changed label raises isShowingSceneLabel, so reading waits for its
	 * animation.
	 */
	private void updateScene(S scene) {
		if (current.getS() != null) {
			isShowingSceneLabel = false;
			if (scene.getI() != null
					&& !scene.getI().equals(current.getS().getI()))
				changesSceneImage(scene);
			if (scene.getL() != null
					&& !scene.getL().equals(current.getS().getL())) {
				changesSceneLabel(scene);
				isShowingSceneLabel = true;
			}
		} else {
			current.setS(scene);
			changesWholeScene(scene);
		}
		if (scene.getPs() != null)
			refreshScore(scene.getPs());
		if (isShowingOptions)
			optionsLayout.setVisibility(View.INVISIBLE);
	}

	private void changesWholeScene(S scene) {
		changesSceneImage(scene);
		changesSceneLabel(scene);
	}

	private void changesSceneImage(S scene) {
		// The scene's getI value is looked up as a drawable name in this package, and the same
		// name is written back into current.
		int imgId = getResources().getIdentifier(scene.getI(), "drawable",
				getPackageName());
		mainView.setImageResource(imgId);
		current.getS().setI(scene.getI());
	}

	/**
	 * The label slides in over 3000 ms. When that ends, a 2000 ms slide-out starts and a 1900 ms
	 * timer hides the title, shows Next and clears isShowingSceneLabel, which is what lets the
	 * story continue.
	 */
	private void changesSceneLabel(S scene) {
		hideNext();
		titleLayout.setVisibility(View.VISIBLE);
		final Animation slideIn = AnimationUtils.makeInAnimation(
				getApplicationContext(), true);
		slideIn.setDuration(3000);
		titleTextView.setText(scene.getL());
		titleTextView.setAnimation(slideIn);
		slideIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final Animation slideOut = AnimationUtils.makeOutAnimation(
						getApplicationContext(), true);
				slideOut.setDuration(2000);
				titleTextView.setAnimation(slideOut);
				CountDownTimer timer = new CountDownTimer(1900, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						titleLayout.setVisibility(View.INVISIBLE);
						showNext();
						isShowingSceneLabel = false;
					}
				};
				timer.start();
			}
		});
		current.getS().setL(scene.getL());
	}

	/**
	 * A different label, or no current actor or label, replaces the actor wholesale; otherwise
	 * only a changed image or label, and a missing or different colour, are applied. Any ps is
	 * added to the score in both cases.
	 */
	private void updateActor(A actor) {
		if (current.getA() == null || current.getA().getL() == null
				|| !current.getA().getL().equals(actor.getL())) {
			current.setA(actor);
			changesWholeActor(actor);
		} else {
			if (actor.getI() != null
					&& !actor.getI().equals(current.getA().getI()))
				changesActorImage(actor);
			if (actor.getL() != null
					&& !actor.getL().equals(current.getA().getL()))
				changesActorLabel(actor);
			if (actor.getBgc() == null
					|| (actor.getBgc() != null && !actor.getBgc().equals(
							current.getA().getBgc())))
				changesActorBgColor(actor);
		}
		if (actor.getPs() != null)
			refreshScore(actor.getPs());
	}

	private void changesWholeActor(A actor) {
		changesActorImage(actor);
		changesActorLabel(actor);
		changesActorBgColor(actor);
	}

	private void changesActorImage(A actor) {
		int imgId = getResources().getIdentifier(actor.getI(), "drawable",
				getPackageName());
		actorImageIV.setImageResource(imgId);
		current.getA().setI(actor.getI());
	}

	@SuppressLint("DefaultLocale")
	private void changesActorLabel(A actor) {
		actorNameTV.setText(actor.getL().toLowerCase());
		current.getA().setL(actor.getL());
	}

	/**
	 * A null or empty colour falls back to blue_dark and stores null; otherwise the string goes
	 * through Color.parseColor, e.g. "#336699".
	 */
	private void changesActorBgColor(A actor) {
		String bgc = null;
		if (actor.getBgc() != null && !actor.getBgc().isEmpty()) {
			bgc = actor.getBgc();
			actorNameTV.setBackgroundColor(Color.parseColor(actor.getBgc()));
		} else {
			actorNameTV.setBackgroundColor(getResources().getColor(
					R.color.blue_dark));
		}
		current.getA().setBgc(bgc);
	}

	@SuppressWarnings("deprecation")
	private void showOptions(final List<O> os) {
		hideNext();
			optionsLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		if (dialogTextView.getText() == null
				|| dialogTextView.getText().length() == 0)
			dialogTextView.setText(R.string.option_choose);
		optionsLayout.removeAllViews();
		for (O option : os) {
			optionsLayout.addView(getTextViewFromOption(option));
		}
		optionsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping an option jumps. With a file it opens that file and goes to br, or reads the first
	 * line; with only br it searches forward in the current file; with neither it reads the next
	 * line. The resulting line is then processed itself, not the one after it as with a goto
	 * command.
	 */
	private TextView getTextViewFromOption(final O option) {
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tvtemplate, null);
		tv.setText(option.getL());
		tv.setPadding(0, 5, 0, 5);
		tv.setLayoutParams(optionLayoutParams);
		tv.setTypeface(customFont);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowingOptions = false;
				if (!(option.getFile() == null || option.getFile().trim()
						.isEmpty())) {
					updateBufferedReader(option.getFile().trim());
					if (!(option.getBr() == null || option.getBr().trim()
							.isEmpty()))
						goToBr(option.getBr().trim());
					else
						readLine();
				} else if (!(option.getBr() == null || option.getBr().trim()
						.isEmpty()))
					goToBr(option.getBr().trim());
				else
					readLine();
				if (option.getPs() != null)
					refreshScore(option.getPs());
				optionsLayout.setVisibility(View.INVISIBLE);
				showNext();
				elabLine();
			}
		};
		tv.setOnClickListener(listener);
		return tv;
	}

	/**
	 * Adds ps to the running score, starting from ps when none is stored, so a negative ps lowers
	 * it; the actor-side update runs only while an actor is set.
	 */
	private void refreshScore(int ps) {
		if (current.getPs() != null)
			current.setPs(current.getPs() + ps);
		else
			current.setPs(ps);
		if (current.getA() != null)
			current.updateScore(ps);
	}

	private void closeCurrentBufferedReader() {
		if (bufferedReader != null)
			try {
				bufferedReader.close();
			} catch (IOException e) {
				showException(e);
			}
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
	 * Runs from onPause, onStop, onBackPressed and onDestroy, so it may run several times per
	 * exit. It releases the music, cancels the answer countdown and closes the reader, and for
	 * normal starts with a snapshot it stores that snapshot in the database.
	 */
	private void ending() {
		soundPool.release();
		optionsCountDownTimer.cancel();
		closeCurrentBufferedReader();
		if (isSaveEnabled && savePoint != null) {
			dbService.save(savePoint.getCurrent());
			// onResume goes on from the last line shown
			getIntent().putExtra(Utils.PARAM_SAVE_POINT, savePoint.getCurrent());
		}
	}

	/**
	 * Finishing at once means the exit text appears on a closing screen; any later elabLine sees a
	 * null line and stops.
	 */
	private void showEnd() {
		dialogTextView.setText(R.string.confirm_exit);
		finish();
	}

	/**
	 * The exception detail is dropped: the user sees a generic error, and the reader is closed, so
	 * reading cannot continue until a new reader is opened.
	 */
	private void showException(Exception e) {
		closeCurrentBufferedReader();
		dialogTextView.setText(R.string.error_generic);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Each call replaces the pool with a one-stream pool. Playback starts only once loading
	 * completes, then loops without end (-1) at full left and right volume.
	 */
	private int playSound(int sound) {
		// stop the previous looping track before starting a new one
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(sampleId, 1, 1, 0, -1, 1);
			}
		});
		return soundPool.load(getApplicationContext(), sound, 1);
	}

}

/*
 * Reads quoted attribute values such as type, level, howMany and wrongRes from a command string
 * with regular expressions, and turns a question command into a shuffled Q list built by
 * QuestionGenerator. getQuestions reads each attribute through getStringAttr and getAttribute,
 * converts numbers with getIntAttr, then picks builders by type. The static TWO_TO_TWELWE list is
 * shared by all calls and shuffled in place by the mixed multiplication and division helpers.
 */
package it.garravia.mathwars.service;

import it.garravia.mathwars.pojo.Q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private Utils() {
	}

	public static final String PARAM_LEVEL = "level";

	public static final String FILE_LEVELS = "levels";
	public static final String FILE_STORY = "story";
	public static final String LEVEL_ATTR = "level";
	/**
	 * Needs whitespace before the name and a double-quoted value of letters, digits or underscores
	 * only, e.g. ' level="3"'; a minus sign, dot or space in the value stops the match. The other
	 * PATTERN_ constants share this form.
	 */
	public static final String PATTERN_LEVEL = "\\s+" + LEVEL_ATTR + "\\s*=\\s*\"\\w+\"";

	public static final String CMD_START = "[:";
	public static final String CMD_END = "]";
	public static final String CMD_STOP = "END";
	public static final String CMD_QUESTION = "QUESTION";
	public static final String CMD_GOTO = "GOTO";

	public static final String TYPE_ATTR = "type";
	public static final String HOWMANY_ATTR = "howMany";
	public static final String WRONGRES_ATTR = "wrongRes";
	public static final String FILE_ATTR = "file";
	public static final String BR_ATTR = "br";

	public static final String PATTERN_TYPE = "\\s+" + TYPE_ATTR + "\\s*=\\s*\"\\w+\"";
	public static final String PATTERN_HOW_MANY = "\\s+" + HOWMANY_ATTR + "\\s*=\\s*\"\\w+\"";
	public static final String PATTERN_WRONG_RES = "\\s+" + WRONGRES_ATTR + "\\s*=\\s*\"\\w+\"";
	public static final String PATTERN_FILE = "\\s+" + FILE_ATTR + "\\s*=\\s*\"\\w+\"";
	public static final String PATTERN_BR = "\\s+" + BR_ATTR + "\\s*=\\s*\"\\w+\"";
	public static final String COMMENT_1 = "--";
	public static final String COMMENT_2 = "//";

	public static final String EQUAL_SIGN = "=";
	
	public static final String PARAM_SAVE_POINT = "savePoint";
	
	public static final String JSON_START = "{";
	public static final String JSON_END = "}";
	public static final String SUFFIX_HAPPY = "_happy";
	public static final String SUFFIX_SAD = "_sad";
	public static final String SUFFIX_CRYING = "_crying";

	/**
	 * Factors 2 to 12 for the mixed multiplication and division questions; shuffled in place on
	 * each use.
	 */
	private static List<Integer> TWO_TO_TWELWE = new ArrayList<Integer>();
	static {
		for (int i = 2; i <= 12; i++) {
			TWO_TO_TWELWE.add(i);
		}
	}

	/**
	 * Only the last match counts: it is split at the equal sign, trimmed, and stripped of its
	 * first and last character, so ' howMany = "4"' gives 4. The \w+ value holds no equal sign, so
	 * the split has two parts; no match returns null.
	 */
	private static final String getAttribute(Matcher matcher) {
		String attr = null;
		while (matcher.find()) {
			String[] attrValue = matcher.group().split(Utils.EQUAL_SIGN);
			attr = attrValue[1].trim();
			attr = attr.substring(1, (attr.length() - 1)).trim();
		}
		return attr;
	}

	private static final String getStringAttr(String cmd, String pattern) {
		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(cmd);
		return getAttribute(matcher);
	}

	/**
	 * Missing or non-numeric values, including numbers outside int range, give 0, so 0 stands for
	 * an absent value in the methods below.
	 */
	private static final int getIntAttr(String stringAttr) {
		int intAttr = 0;
		if (stringAttr != null) {
			try {
				intAttr = Integer.parseInt(stringAttr);
			} catch (NumberFormatException e) {
			}
		}
		return intAttr;
	}

	private static final String getTypeAttr(String cmd) {
		return getStringAttr(cmd, Utils.PATTERN_TYPE);
	}

	private static final int getLevelAttr(String cmd) {
		return getIntAttr(getStringAttr(cmd, Utils.PATTERN_LEVEL));
	}

	private static final int getHowManyAttr(String cmd) {
		return getIntAttr(getStringAttr(cmd, Utils.PATTERN_HOW_MANY));
	}

	private static final int getWrongResAttr(String cmd) {
		int wrongResNo = getIntAttr(getStringAttr(cmd, Utils.PATTERN_WRONG_RES));
		// An explicit wrongRes="0" or a non-numeric value also ends up here.
		if (wrongResNo == 0) { // probabilmente non era specificato
			wrongResNo = 3;
		}
		return wrongResNo;
	}

	public static final String getFileAttr(String cmd) {
		return getStringAttr(cmd, Utils.PATTERN_FILE);
	}

	public static final String getBrAttr(String cmd) {
		return getStringAttr(cmd, Utils.PATTERN_BR);
	}

	/**
	 * Level bounds sum and subtraction operands and is the fixed factor for MULT and DIV; mixed
	 * types take multiplication and division factors from 2 to 12 instead. howMany counts per
	 * kind, so MIX with howMany="3" yields 12 questions. A missing or unknown type, or a level of
	 * 0 or less, gives an empty list.
	 */
	public static final List<Q> getQuestions(String cmd) {
		List<Q> questions = new ArrayList<Q>();
		String type = getTypeAttr(cmd);
		int level = getLevelAttr(cmd);
		int questionsNo = getHowManyAttr(cmd);
		int wrongResNo = getWrongResAttr(cmd);

		if (type != null && level > 0) {

			if (QuestionGenerator.SUM.equalsIgnoreCase(type)) {
				// Sums always use two operands, and every kind uses a wrong-answer range of 5.
				questions = QuestionGenerator.getSumQs(questionsNo, level, 2, 5, wrongResNo);
			} else if (QuestionGenerator.SUB.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getSubQs(questionsNo, level, 5, wrongResNo);
			} else if (QuestionGenerator.MULT.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getMultQs(questionsNo, level, 5, wrongResNo);
			} else if (QuestionGenerator.DIV.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getDivQs(questionsNo, level, 5, wrongResNo);
			} else if (QuestionGenerator.MIX.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getSumQs(questionsNo, level, 2, 5, wrongResNo);
				questions.addAll(QuestionGenerator.getSubQs(questionsNo, level, 5, wrongResNo));
				questions.addAll(Utils.getRandomMultQuestions(questionsNo, 5, wrongResNo));
				questions.addAll(Utils.getRandomDivQuestions(questionsNo, 5, wrongResNo));
			} else if (QuestionGenerator.SUM_SUB.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getSumQs(questionsNo, level, 2, 5, wrongResNo);
				questions.addAll(QuestionGenerator.getSubQs(questionsNo, level, 5, wrongResNo));
			} else if (QuestionGenerator.MULT_DIV.equalsIgnoreCase(type)) {
				questions.addAll(Utils.getRandomMultQuestions(questionsNo, 5, wrongResNo));
				questions.addAll(Utils.getRandomDivQuestions(questionsNo, 5, wrongResNo));
			} else if (QuestionGenerator.SUM_MULT.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getSumQs(questionsNo, level, 2, 5, wrongResNo);
				questions.addAll(Utils.getRandomMultQuestions(questionsNo, 5, wrongResNo));
			} else if (QuestionGenerator.SUB_DIV.equalsIgnoreCase(type)) {
				questions = QuestionGenerator.getSubQs(questionsNo, level, 5, wrongResNo);
				questions.addAll(Utils.getRandomDivQuestions(questionsNo, 5, wrongResNo));
			}

		}
		// Mixes the kinds together so they are not grouped by operation.
		Collections.shuffle(questions);
		return questions;
	}

	/**
	 * Question i uses factor i modulo 11 from the shuffled shared list, so up to 11 questions get
	 * distinct factors; each getMultQs(1, ...) call then picks its own random multiplier from 0 to
	 * 10.
	 */
	private static List<Q> getRandomMultQuestions(int questionsNo, int rangeWrongResult, int wrongResNo) {
		List<Q> questions = new ArrayList<Q>();
		Collections.shuffle(TWO_TO_TWELWE);
		for (int i = 0; i < questionsNo; i++) {
			questions.addAll(QuestionGenerator.getMultQs(1, TWO_TO_TWELWE.get(i % TWO_TO_TWELWE.size()), rangeWrongResult, wrongResNo));
		}
		return questions;
	}

	/**
	 * Same factor choice as the multiplication helper, giving exact divisions such as "35 : 7".
	 */
	private static List<Q> getRandomDivQuestions(int questionsNo, int rangeWrongResult, int wrongResNo) {
		List<Q> questions = new ArrayList<Q>();
		Collections.shuffle(TWO_TO_TWELWE);
		for (int i = 0; i < questionsNo; i++) {
			questions.addAll(QuestionGenerator.getDivQs(1, TWO_TO_TWELWE.get(i % TWO_TO_TWELWE.size()), rangeWrongResult, wrongResNo));
		}
		return questions;
	}

}

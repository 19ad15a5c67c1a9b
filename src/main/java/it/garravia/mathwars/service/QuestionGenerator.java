/*
 * Builds random arithmetic multiple-choice questions, each a Q pairing an expression string with a
 * shuffled Answ list of one right answer and wrong answers from a band around it. The sum and
 * subtraction builders loop over a private single-question step, while multiplication and division
 * build inline. All of them use getWrongRndResults for the wrong answers and keep no state between
 * calls.
 */
package it.garravia.mathwars.service;

import it.garravia.mathwars.pojo.Answ;
import it.garravia.mathwars.pojo.Q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuestionGenerator {

	/**
	 * Type names matched case-insensitively by Utils.getQuestions.
	 */
	public static final String SUM = "SUM";
	public static final String SUB = "SUB";
	public static final String MULT = "MULT";
	public static final String DIV = "DIV";
	public static final String MIX = "MIX";

	public static final String SUM_SUB = "SUM_SUB";
	public static final String MULT_DIV = "MULT_DIV";
	public static final String SUM_MULT = "SUM_MULT";
	public static final String SUB_DIV = "SUB_DIV";

	public static void main(String... args) {
		getSumQs(10, 10, 4, 5, 3);
		getMultQs(10, 2, 5, 3);
		getSubQs(10, 10, 5, 3);
		getDivQs(10, 3, 5, 3);
		System.out.println("fine");
	}

	private QuestionGenerator() {
	}

	public static List<Q> getSumQs(int howManyQuestions, int maxRndNumber, int numOperators,
			int rangeWrongResults, int howManyWrongResults) {
		List<Q> qs = new ArrayList<Q>();
		// Zero or negative counts give an empty list.
		if (howManyQuestions > 0) {
			for (int i = 0; i < howManyQuestions; i++) {
				qs.add(getRandomSum(maxRndNumber, numOperators, rangeWrongResults, howManyWrongResults));
			}
		}
		return qs;
	}

	public static List<Q> getSubQs(int howManyQuestions, int maxRndNumber, int rangeWrongResults, int howManyWrongResults) {
		List<Q> qs = new ArrayList<Q>();
		if (howManyQuestions > 0) {
			for (int i = 0; i < howManyQuestions; i++) {
				qs.add(getRandomSub(maxRndNumber, rangeWrongResults, howManyWrongResults));
			}
		}
		return qs;
	}

	/**
	 * Operands run from 0 to maxRndNumber - 1, which must be positive; e.g. operands 3 and 7 give
	 * "3 + 7" with right answer 10.
	 */
	private static Q getRandomSum(int maxRndNumber, int numOperators, int rangeWrongResults, int howManyWrongResults) {
		Random random = new Random();
		List<Integer> operators = new ArrayList<Integer>();
		List<Answ> results = new ArrayList<Answ>();
		int rndNumber;
		int rightResult = 0;
		for (int i = 0; i < numOperators; i++) {
			rndNumber = random.nextInt(maxRndNumber);
			operators.add(rndNumber);
			rightResult += rndNumber;
		}
		results.add(new Answ(rightResult + "", true));
		results.addAll(getWrongRndResults(rangeWrongResults, rightResult, howManyWrongResults));
		Collections.shuffle(results);
		String qst = join(operators, " + ");
		return new Q(qst, results);
	}

	/**
	 * The minuend is 1 to maxRndNumber - 1 and the subtrahend is below it, so the answer is at
	 * least 1, e.g. "9 - 4" gives 5; a maxRndNumber below 2 makes Random.nextInt throw.
	 */
	private static Q getRandomSub(int maxRndNumber, int rangeWrongResults, int howManyWrongResults) {
		Random random = new Random();
		List<Answ> results = new ArrayList<Answ>();
		int rndNumberMax;
		int rndNumberMin;
		rndNumberMax = random.nextInt(maxRndNumber - 1) + 1;
		rndNumberMin = random.nextInt(rndNumberMax);
		int rightResult = rndNumberMax - rndNumberMin;
		results.add(new Answ(rightResult + "", true));
		results.addAll(getWrongRndResults(rangeWrongResults, rightResult, howManyWrongResults));
		Collections.shuffle(results);
		String qst = rndNumberMax + " - " + rndNumberMin;
		return new Q(qst, results);
	}

	public static List<Q> getMultQs(int howManyQuestions, int factor, int rangeWrongResult, int howManyWrongResults) {
		List<Q> qs = new ArrayList<Q>();
		List<Integer> factors = new ArrayList<Integer>();
		int i;

		// Question i takes multiplier i modulo 11 from a shuffled 0 to 10, so the first 11
		// questions never repeat one; e.g. factor 2 and multiplier 7 give "2 x 7" and 14.
		for (i = 0; i <= 10; i++) {
			factors.add(i);
		}
		Collections.shuffle(factors);
		if (howManyQuestions > 0) {
			for (i = 0; i < howManyQuestions; i++) {
				int result = factor * factors.get(i % factors.size());
				String operators = factor + " x " + factors.get(i % factors.size());
				List<Answ> results = new ArrayList<Answ>();
				results.add(new Answ("" + result, true));
				results.addAll(getWrongRndResults(rangeWrongResult, result, howManyWrongResults));
				Collections.shuffle(results);
				qs.add(new Q(operators, results));
			}
		}
		return qs;
	}

	public static List<Q> getDivQs(int howManyQuestions, int factor, int rangeWrongResult, int howManyWrongResults) {
		List<Q> qs = new ArrayList<Q>();
		List<Integer> factors = new ArrayList<Integer>();
		int i;

		for (i = 0; i <= 10; i++) {
			factors.add(i);
		}
		Collections.shuffle(factors);
		if (howManyQuestions > 0) {
			for (i = 0; i < howManyQuestions; i++) {
				// The dividend is multiplier times factor, so the quotient is exact, e.g. factor 3
				// and multiplier 4 give "12 : 3" answering 4; a factor of 0 throws
				// ArithmeticException.
				int result = (factors.get(i % factors.size()) * factor) / factor;
				String operators = (factors.get(i % factors.size()) * factor) + " : " + factor;
				List<Answ> results = new ArrayList<Answ>();
				results.add(new Answ("" + result, true));
				results.addAll(getWrongRndResults(rangeWrongResult, result, howManyWrongResults));
				Collections.shuffle(results);
				qs.add(new Q(operators, results));
			}
		}
		return qs;
	}

	private static List<Answ> getWrongRndResults(int range, int startPoint, int howMany) {
		return getWrongRndResults(range, startPoint, howMany, 1);
	}

	/**
	 * Candidates are startPoint plus and minus each i from 1 to range by step, so none equals the
	 * right answer; with range 5 and startPoint 10 they are 5 to 9 and 11 to 15, and at most
	 * howMany are kept after shuffling.
	 */
	private static List<Answ> getWrongRndResults(int range, int startPoint, int howMany, int step) {
		List<Answ> wrongResults = new ArrayList<Answ>();
		for (int i = 1; i <= range; i += step) {
			wrongResults.add(new Answ("" + (startPoint + i), false));
			wrongResults.add(new Answ("" + (startPoint - i), false));
		}
		Collections.shuffle(wrongResults);
		return wrongResults.subList(0, Math.min(howMany, wrongResults.size()));
	}

	/**
	 * Cuts the trailing separator, so [3, 7] with " + " becomes "3 + 7"; null or empty data gives
	 * an empty string.
	 */
	private static String join(List<Integer> data, String separator) {
		StringBuilder sb = new StringBuilder("");
		if (data != null && data.size() > 1) {
			for (Integer intg : data) {
				sb.append(intg).append(separator);
			}
			sb.setLength(sb.length() - separator.length());
		} else if (data != null && !data.isEmpty()) {
			sb.append(data.get(0));
		}
		return sb.toString();
	}

}

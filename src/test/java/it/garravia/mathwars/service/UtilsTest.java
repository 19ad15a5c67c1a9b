/*
 * Tests of how Utils reads the QUESTION and GOTO commands of a script. questions wraps the given
 * attributes into a QUESTION command. The tests check how many questions each type gives, howMany
 * larger than the level's factors, missing or zero type and level, how many answers wrongRes
 * gives, that each question has exactly one right answer, checked with Play.value, and the GOTO
 * attributes.
 */
package it.garravia.mathwars.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.garravia.mathwars.activity.Play;
import it.garravia.mathwars.pojo.Answ;
import it.garravia.mathwars.pojo.Q;

import java.util.List;

import org.junit.Test;

public class UtilsTest {

	private static List<Q> questions(String attrs) {
		return Utils.getQuestions("[:QUESTION " + attrs + "]");
	}

	@Test
	public void eachTypeGivesTheQuestionsOfItsBranch() {
		String[] types = { "SUM", "SUB", "MULT", "DIV", "MIX", "SUM_SUB", "MULT_DIV", "SUM_MULT", "SUB_DIV", "sum" };
		// Questions per howMany for each type: MIX gives 4, each two-operation type 2, each single
		// type 1, so MIX with howMany 3 gives 12; lowercase sum counts as SUM, and NONE gives
		// none.
		int[] perHowMany = { 1, 1, 1, 1, 4, 2, 2, 2, 2, 1 };
		for (int t = 0; t < types.length; t++) {
			assertEquals(types[t], 3 * perHowMany[t],
					questions("type=\"" + types[t] + "\" level=\"10\" howMany=\"3\"").size());
		}
		assertEquals(0, questions("type=\"NONE\" level=\"10\" howMany=\"3\"").size());
	}

	@Test
	public void moreQuestionsThanFactorsAreAllGiven() {
		// Level 3 has fewer factors than 12, yet all 12 questions are given; MULT_DIV gives 12 of
		// each operation, 24 in all.
		assertEquals(12, questions("type=\"MULT\" level=\"3\" howMany=\"12\"").size());
		assertEquals(12, questions("type=\"DIV\" level=\"3\" howMany=\"12\"").size());
		assertEquals(24, questions("type=\"MULT_DIV\" level=\"3\" howMany=\"12\"").size());
	}

	@Test
	public void missingTypeOrLevelGivesNoQuestions() {
		assertTrue(questions("level=\"10\" howMany=\"3\"").isEmpty());
		assertTrue(questions("type=\"SUM\" howMany=\"3\"").isEmpty());
		// A level of 0 gives no questions, just as a missing level does.
		assertTrue(questions("type=\"SUM\" level=\"0\" howMany=\"3\"").isEmpty());
	}

	@Test
	public void wrongResGivesTheWrongAnswersAndDefaultsToThree() {
		for (Q q : questions("type=\"MIX\" level=\"10\" howMany=\"2\" wrongRes=\"5\"")) {
			// wrongRes 5 gives 5 wrong answers plus the right one, 6 in all; without wrongRes each
			// question has 4.
			assertEquals(6, q.getAsws().size());
		}
		for (Q q : questions("type=\"MIX\" level=\"10\" howMany=\"2\"")) {
			assertEquals(4, q.getAsws().size());
		}
	}

	@Test
	public void everyQuestionHasOneRightAnswerEqualToItsValue() {
		for (Q q : questions("type=\"MIX\" level=\"12\" howMany=\"10\" wrongRes=\"4\"")) {
			// Play.value computes the expected result, which exactly one answer must match and no
			// other may equal.
			int value = Play.value(q.getQ());
			int right = 0;
			for (Answ answ : q.getAsws()) {
				if (answ.isRight()) {
					right++;
					assertEquals(q.toString(), value + "", answ.getAnswText());
				} else {
					assertNotEquals(q.toString(), value + "", answ.getAnswText());
				}
			}
			assertEquals(q.toString(), 1, right);
		}
	}

	@Test
	public void gotoAttributesAreRead() {
		// Spaces around the equals sign of br are accepted, and a GOTO without file gives a null
		// file.
		String cmd = "[:GOTO file=\"story\" br = \"TWO\"]";
		assertEquals("story", Utils.getFileAttr(cmd));
		assertEquals("TWO", Utils.getBrAttr(cmd));
		assertNull(Utils.getFileAttr("[:GOTO br=\"TWO\"]"));
	}
}

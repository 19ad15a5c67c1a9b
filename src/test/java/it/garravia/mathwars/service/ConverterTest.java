/*
 * Checks that answersToOptions maps answers to options in order, labelled with the answer text,
 * with a ps of 1 only on the right answer and null on the wrong ones, and that an empty list gives
 * null rather than an empty list.
 */
package it.garravia.mathwars.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.garravia.mathwars.pojo.Answ;
import it.garravia.mathwars.pojo.O;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConverterTest {

	@Test
	public void onlyTheRightAnswerScores() {
		List<O> os = Converter.answersToOptions(Arrays.asList(new Answ("4", false), new Answ("5", true),
				new Answ("6", false)));
		assertEquals(3, os.size());
		assertEquals("5", os.get(1).getL());
		assertEquals(Integer.valueOf(1), os.get(1).getPs());
		assertNull(os.get(0).getPs());
		assertNull(os.get(2).getPs());
		assertNull(Converter.answersToOptions(new ArrayList<Answ>()));
	}
}

/*
 * Maps each Answ in a list to a new O, in order, passing the answer text to setL and calling
 * setPs(1) only for right answers.
 */
package it.garravia.mathwars.service;

import it.garravia.mathwars.pojo.Answ;
import it.garravia.mathwars.pojo.O;

import java.util.ArrayList;
import java.util.List;

public class Converter {

	public static List<O> answersToOptions(List<Answ> answers) {
		// Null or empty input returns null, not an empty list.
		List<O> options = null;
		if (answers != null && !answers.isEmpty()) {
			options = new ArrayList<O>();
			for (Answ answer : answers) {
				O option = Converter.answerToOption(answer);
				options.add(option);
			}
		}
		return options;
	}

	private static O answerToOption(Answ answer) {
		O option = null; 
		if (answer != null) {
			option = new O();
			option.setL(answer.getAnswText());
			if (answer.isRight()) {
				option.setPs(1);
			}
		}
		return option;
	}

}

/*
 * Checks that Current.updateScore adds to the current actor's ps and to its entry in the map keyed
 * by label. Trace: sensei gets 2 + 1, afra 1, sensei again 4, giving 7 and 1.
 */
package it.garravia.mathwars.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrentTest {

	private static A actor(String l) {
		A a = new A();
		a.setL(l);
		return a;
	}

	@Test
	public void updateScoreAddsToTheActorAndItsEntry() {
		Current current = new Current();
		A sensei = actor("sensei");
		current.setA(sensei);
		current.updateScore(2);
		current.updateScore(1);
		// Switching actor does not reset the sensei's total: its entry and its ps both keep
		// growing when it comes back.
		current.setA(actor("afra"));
		current.updateScore(1);
		current.setA(sensei);
		current.updateScore(4);
		assertEquals(Integer.valueOf(7), sensei.getPs());
		assertEquals(Integer.valueOf(7), current.getAs().get("sensei"));
		assertEquals(Integer.valueOf(1), current.getAs().get("afra"));
	}
}

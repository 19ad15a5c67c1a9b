/*
 * Holds a question's text and its answer options; the list passed in is kept as is, not copied.
 */
package it.garravia.mathwars.pojo;

import java.util.List;

public class Q {

	private String q;
	private List<Answ> asws;
	
	public Q(String q, List<Answ> asws) {
		this.q = q;
		this.asws = asws;
	}

	public String getQ() {
		return q;
	}

	public List<Answ> getAsws() {
		return asws;
	}
	
	@Override
	public String toString() {
		return this.q+ " - " + this.asws;
	}
}

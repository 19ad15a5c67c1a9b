/*
 * Pairs an answer's text with a flag saying whether it is the right one; toString prints them as
 * "text - true".
 */
package it.garravia.mathwars.pojo;

public class Answ {

	private String answText;
	private boolean right;
	
	public Answ(String asw, boolean right) {
		this.answText = asw;
		this.right = right;
	}

	public String getAnswText() {
		return answText;
	}

	public boolean isRight() {
		return right;
	}
	
	@Override
	public String toString(){
		return this.answText+ " - " + this.right;
	}
}

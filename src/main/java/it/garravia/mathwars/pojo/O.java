package it.garravia.mathwars.pojo;

/**
 * This POJO represents an element of the JSON array 'os',
 * an option the player can choose
 * 
 * l: label, the text shown
 * ps: positive scores, how much it gives choosing it
 * file: the script to go on with
 * br: the branch (or line) of the script to go on from
 */
public class O {

	private String l;
	private Integer ps;
	private String file;
	private String br;

	public String getL() {
		return l;
	}
	public void setL(String l) {
		this.l = l;
	}
	public Integer getPs() {
		return ps;
	}
	public void setPs(Integer ps) {
		this.ps = ps;
	}
	public String getFile() {
		return file;
	}
	public String getBr() {
		return br;
	}
}

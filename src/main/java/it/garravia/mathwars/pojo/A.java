package it.garravia.mathwars.pojo;

/**
 * This POJO represents the JSON object 'a',
 * the actor speaking on screen
 * 
 * l: label, the actor name
 * i: image, the image the Actor will card on screen
 * ps: positive scores, how much it gives correct answering
 * bgc: background colour of the actor name
 */
public class A {

	private String l;
	private String i;
	private Integer ps;
	private String bgc;

	public String getL() {
		return l;
	}
	public void setL(String l) {
		this.l = l;
	}
	public String getI() {
		return i;
	}
	public void setI(String i) {
		this.i = i;
	}
	public Integer getPs() {
		return ps;
	}
	public void setPs(Integer ps) {
		this.ps = ps;
	}
	public String getBgc() {
		return bgc;
	}
	public void setBgc(String bgc) {
		this.bgc = bgc;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((i == null) ? 0 : i.hashCode());
		result = prime * result + ((l == null) ? 0 : l.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		A other = (A) obj;

		if (i == null) {
			if (other.i != null) {
				return false;
			}
		} else if (!i.equals(other.i)) {
			return false;
		}
		if (l == null) {
			if (other.l != null) {
				return false;
			}
		} else if (!l.equals(other.l)) {
			return false;
		}

		return true;
	}
}

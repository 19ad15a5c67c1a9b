package it.garravia.mathwars.pojo;

/**
 * This POJO represents the JSON object 's'
 * an object can have a default actor, that
 * is the the 's' object
 * 
 * l: label, the SEntity name
 * i: image, the image the Actor will card on screen
 * ps: positive scores, how much it gives correct answering
 * bgm: background music
 * bgs: background sound
 */
public class S {

	private String l;
	private String i;	
	private Integer ps;
	private String bgm;
	private String bgs;
	
	/**
	 * The longer constructors chain through this one. Fields they don't take stay null.
	 */
	public S(String l, String i) {
		this.l = l;
		this.setI(i);
	}
	
	public S(String l, String i, Integer ps) {
		this(l, i);
		this.ps = ps;
	}
	
	public S(String l, String i, Integer ps, String bgm) {
		this(l, i, ps);
		this.bgm = bgm;
	}
	
	public S(String l, String i, Integer ps, String bgm, String bgs) {
		this(l, i, ps, bgm);
		this.bgs = bgs;
	}
	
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
	
	/**
	 * Only l and i take part in equality and hashing. ps, bgm and bgs are ignored, so entries that
	 * differ only in those collapse in hash sets.
	 */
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
		
		S other = (S) obj;
		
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
	
	/**
	 * Compares the label only. l must be non-null here, or the call throws.
	 */
	public boolean sameS(String l) {		
		return this.l.equals(l);
	}
	
	@Override
	public String toString() {
		return "l: "+l+", i:"+i+")";
	}

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public String getBgm() {
		return bgm;
	}

	public void setBgm(String bgm) {
		this.bgm = bgm;
	}

	public String getBgs() {
		return bgs;
	}

	public void setBgs(String bgs) {
		this.bgs = bgs;
	}
	
}

/*
 * Tracks the current story position (s, a, file, br) and scores: ps, plus a per-actor map keyed by
 * the actor's l label. copyFrom overwrites only the fields that are non-null in the source and
 * shares their references, including the map, so a copy and its source update the same scores.
 */
package it.garravia.mathwars.pojo;

import java.util.HashMap;
import java.util.Map;

public class Current {

	private S s;
	private A a;
	// as: Actor Score, key: a.l (Actor name)
	private Map<String, Integer> as;
	private Integer ps;
	private String file;
	private String br;
	
	/**
	 * Only this constructor creates the map; the copy constructor takes the source's map or leaves
	 * the field null.
	 */
	public Current() {
		this.as = new HashMap<String, Integer>();
	}
	
	public Current(Current newC) {
		copyFrom(newC);
	}
	
	public S getS() {
		return s;
	}
	public void setS(S s) {
		this.s = s;
	}
	public A getA() {
		return a;
	}
	public void setA(A a) {
		this.a = a;
	}
	public Map<String, Integer> getAs() {
		return as;
	}
	public void setAs(Map<String, Integer> as) {
		this.as = as;
	}
	
	/**
	 * Adds ps both to the actor's own score and to its map entry, and starts either one at ps when
	 * it has no value yet. Example: actor x with a.ps 3 and as {x:3}, after updateScore(2), has
	 * a.ps 5 and as {x:5}.
	 */
	public void updateScore(int ps) {
		
		String actor = this.a.getL();
		
		if (a != null && a.getPs()!=null) {
			a.setPs(a.getPs() + ps);
		} else {
			a.setPs(ps);
		}		
		
		if (!as.isEmpty() && as.containsKey(actor)) {
			as.put(actor, as.get(actor) + ps);
		} else {
			as.put(actor, ps);
		}
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getBr() {
		return br;
	}

	public void setBr(String br) {
		this.br = br;
	}

	public Integer getPs() {
		return ps;
	}

	public void setPs(Integer ps) {
		this.ps = ps;
	}

	public void copyFrom(Current newC) {
		
		if (newC != null) {
			if (null != newC.getS()) {
				setS(newC.getS());
			}
			if (null != newC.getA()) {
				setA(newC.getA());
			}
			if (null != newC.getPs()) {
				setPs(newC.getPs());
			}
			if (null != newC.getAs()) {
				setAs(newC.getAs());
			}
			if (null != newC.getFile()) {
				setFile(newC.getFile());
			}			
			if (null != newC.getBr()) {
				setBr(newC.getBr());
			}
		}
	}
	
	@Override
	public String toString() {
		return "s:" + s + ", a:" + a + ", ps:" + ps + ", f:" + file + ", bp:" + br + ", as:" + as;
	}
}

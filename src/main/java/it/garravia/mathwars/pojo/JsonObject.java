/*
 * Groups an s, an a, a list of o entries and a total ps.
 */
package it.garravia.mathwars.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * This POJO represents a single element 
 * contained in the 'objs' JSON array
 */
public class JsonObject {

	/**
	 * Shared by every instance. Each toString call prints the counter and then increments it, so
	 * after setCounter(0) two calls are numbered 0 and 1.
	 */
	private static int counter;
	
	private S s;
	private A a;
	private List<O> os;
	
	// The total value of this object
	private Integer ps;
	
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
	public List<O> getOs() {
		return os;
	}
	public void setOs(List<O> os) {
		this.os = os;
	}
	
	/**
	 * Creates the list on first use, so os does not need to be set before adding.
	 */
	public void addO(O o) {
		
		if (null == this.os) {
			resetOs();
		}
		
		this.os.add(o);
	}
	
	public void resetOs() {
		this.os = new ArrayList<O>();
	}
	
	private static int getCounter() {
		return counter++;
	}

	public static void setCounter(int counter) {
		JsonObject.counter = counter;
	}

	@Override
	public String toString() {
		return getCounter() + ") s: "+s+"\na: "+a+"\n";
	}

	public Integer getPs() {
		return ps;
	}

	public void setPs(Integer ps) {
		this.ps = ps;
	}
}

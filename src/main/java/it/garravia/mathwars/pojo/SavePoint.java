package it.garravia.mathwars.pojo;

/**
 * The save point: the JSON of the Current
 * the story can be restored from
 */
public class SavePoint {

	private String current;

	public SavePoint() {
	}

	public SavePoint(String current) {
		this.current = current;
	}

	public boolean isValid() {
		return current != null && !current.trim().isEmpty();
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}
}

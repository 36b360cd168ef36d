package kr.e777.vugera.vo;

/**
 * One subtitle of an SMI file: its start time in milliseconds and its HTML text.
 */
public class SmiDataVO {
	/**
	 * Set only by the constructor, so an instance never changes.
	 */
	private long time;
	private String text;

	public SmiDataVO(long time, String text) {
		this.time = time;
		this.text = text;
	}

	public long gettime() {
		return time;
	}

	public String gettext() {
		return text;
	}
}

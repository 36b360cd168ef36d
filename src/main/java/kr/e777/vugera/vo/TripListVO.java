package kr.e777.vugera.vo;

/**
 * One row of the trip list: the comma-separated car names of one "car" line of the setup file.
 */
public class TripListVO {
	/**
	 * Whole text after the line's first colon, commas and spaces included.
	 */
	private String carName;

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}
}

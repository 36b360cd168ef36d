package kr.e777.vugera.vo;

/**
 * One row of the movie list: type 1 is the "UP FOLDER" row, 2 a folder, 3 a file.
 */
public class MovieListVO {
	private String title;
	/**
	 * Stays 0 until setType is called, which matches none of the row kinds.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

package kr.e777.vugera.vo;

import android.graphics.Bitmap;

/**
 * One row of the music list: type 1 is the "UP FOLDER" row, 2 a folder, 3 a file with its tags.
 */
public class MusicListVO {
	private String title;
	/**
	 * 0 until setType is called, matching no row kind.
	 */
	private int type;
	private String artist;
	private String genre;
	/**
	 * Held as display text, not as a number.
	 */
	private String time;
	/**
	 * null until setImg is called.
	 */
	private Bitmap img;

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

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}
}

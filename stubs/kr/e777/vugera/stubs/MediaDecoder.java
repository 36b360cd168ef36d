// Stand-in for a device's media decoder (Robolectric has none): reads a RIFF file's own header,
// WAVE or AVI, for its length and its LIST/INFO title and artist, and gives them to MediaPlayer.
// Any other file is not decodable: MediaPlayer reports an error to its error listener when it
// starts, as a device's decoder does.
package kr.e777.vugera.stubs;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class MediaDecoder {

	/** What the header tells: length in ms, title and artist (null where absent). */
	public static class Info {
		public long duration;
		public String title;
		public String artist;
	}

	/** Reads the header of the file, or returns null when it is no WAVE or AVI file. */
	public static Info read(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			if (in.length() < 12 || !"RIFF".equals(fourcc(in))) return null;
			in.skipBytes(4);
			String form = fourcc(in);
			if (!"WAVE".equals(form) && !"AVI ".equals(form)) return null;
			Info info = new Info();
			long[] wave = new long[2]; // byte rate, data size
			chunks(in, 12, in.length(), info, wave);
			if (wave[0] > 0) info.duration = wave[1] * 1000 / wave[0];
			return info;
		} catch (IOException e) {
			return null;
		}
	}

	private static void chunks(RandomAccessFile in, long pos, long end, Info info, long[] wave) throws IOException {
		while (pos + 8 <= end) {
			in.seek(pos);
			String id = fourcc(in);
			long size = int32(in);
			long data = pos + 8;
			if ("LIST".equals(id)) {
				chunks(in, data + 4, Math.min(data + size, end), info, wave);
			} else if ("fmt ".equals(id)) {
				in.seek(data + 8);
				wave[0] = int32(in);
			} else if ("data".equals(id)) {
				wave[1] = size;
			} else if ("avih".equals(id)) {
				long microsPerFrame = int32(in);
				in.seek(data + 16);
				info.duration = microsPerFrame * int32(in) / 1000;
			} else if ("INAM".equals(id) || "IART".equals(id)) {
				byte[] b = new byte[(int) size];
				in.readFully(b);
				String text = new String(b, StandardCharsets.UTF_8).replace("\0", "");
				if ("INAM".equals(id)) info.title = text; else info.artist = text;
			}
			pos = data + size + (size & 1);
		}
	}

	private static String fourcc(RandomAccessFile in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	private static long int32(RandomAccessFile in) throws IOException {
		return (in.read() | in.read() << 8 | in.read() << 16 | (long) in.read() << 24);
	}

	/** The file a data source names: a path or a file URI. */
	static File file(DataSource source) {
		String s = ReflectionHelpers.getField(source, "dataSource");
		return new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s);
	}

	/** MediaPlayer's media info: the file's length, or an error at the start for a file it can't decode. */
	static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File file = file(source);
			if (!file.isFile()) return null;
			Info info = read(file);
			if (info != null) return new ShadowMediaPlayer.MediaInfo((int) info.duration, 0);
			// The error comes 1 ms into playback: ShadowMediaPlayer runs no event at offset 0.
			ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
			broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
			return broken;
		});
	}
}

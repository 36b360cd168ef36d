// Stand-in for the head unit the app runs on, under Robolectric: a fresh app process with
// external storage mounted, the media decoder of MediaDecoder, the services of ServiceHost, and
// on request the navigation app installed. Also writes media files in the formats the decoder
// reads, as test data.
package kr.e777.vugera.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kr.e777.vugera.ui.BaseActivity;
import kr.e777.vugera.ui.MovieActivity;
import kr.e777.vugera.ui.MusicActivity;
import kr.e777.vugera.ui.PipMovieTestActivity;
import kr.e777.vugera.ui.PipMusicTestActivity;
import kr.e777.vugera.util.VUGERASharedPrefHelper;

import static org.robolectric.Shadows.shadowOf;

public class Device {

	public static final String NAVIGATION = "com.skt.tmap.ku";

	/** Boots the device: a new app process, storage mounted, the media decoder on. */
	public static void start() {
		// Only the state listed here is reset. A real new process would clear every static field.
		ReflectionHelpers.setStaticField(VUGERASharedPrefHelper.class, "instance", null);
		BaseActivity.actList.clear();
		MusicActivity._blnActivatedViaStartup = false;
		MovieActivity._blnActivatedViaStartup = false;
		PipMusicTestActivity._blnActivatedViaStartup = false;
		PipMovieTestActivity._blnActivatedViaStartup = false;
		ServiceHost.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		MediaDecoder.install();
	}

	/** Installs the navigation app with a launcher activity. */
	public static void installNavigation() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = NAVIGATION;
		pm.installPackage(info);
		ComponentName main = new ComponentName(NAVIGATION, NAVIGATION + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** The running instance of one of the app's services, or null. */
	public static <T> T service(Class<T> type) {
		return ServiceHost.find(type);
	}

	/** A WAVE file (8 kHz, 8-bit mono silence) of that length, with INAM/IART where given. */
	public static void writeWav(File file, int millis, String title, String artist) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(ascii("WAVE"));
		chunk(body, "fmt ", new byte[] {1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0});
		if (title != null || artist != null) {
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			info.write(ascii("INFO"));
			if (title != null) chunk(info, "INAM", (title + "\0").getBytes(StandardCharsets.UTF_8));
			if (artist != null) chunk(info, "IART", (artist + "\0").getBytes(StandardCharsets.UTF_8));
			chunk(body, "LIST", info.toByteArray());
		}
		// 8000 bytes a second, so millis * 8 bytes: 3000 ms gives 24000.
		byte[] samples = new byte[millis * 8];
		java.util.Arrays.fill(samples, (byte) 0x80);
		chunk(body, "data", samples);
		riff(file, body);
	}

	/** An AVI file of that length: 10 frames a second, no frames stored. */
	public static void writeAvi(File file, int millis) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(ascii("AVI "));
		byte[] avih = new byte[56];
		put32(avih, 0, 100000);
		// The frame count rounds down to whole 100 ms frames: 250 ms is written as 2 frames and
		// read back as 200 ms.
		put32(avih, 16, millis / 100);
		ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
		hdrl.write(ascii("hdrl"));
		chunk(hdrl, "avih", avih);
		chunk(body, "LIST", hdrl.toByteArray());
		chunk(body, "LIST", ascii("movi"));
		riff(file, body);
	}

	private static void riff(File file, ByteArrayOutputStream body) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			chunk(whole, "RIFF", body.toByteArray());
			whole.writeTo(out);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String id, byte[] data) throws IOException {
		byte[] size = new byte[4];
		put32(size, 0, data.length);
		out.write(ascii(id));
		out.write(size);
		out.write(data);
		if ((data.length & 1) == 1) out.write(0);
	}

	private static void put32(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}

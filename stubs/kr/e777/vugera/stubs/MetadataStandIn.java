// Stand-in for a device's metadata reader: MediaMetadataRetriever gets a file's length, title and
// artist from the header that MediaDecoder reads. A path that is no file can't be opened.
package kr.e777.vugera.stubs;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class MetadataStandIn extends ShadowMediaMetadataRetriever {

	@Override
	@Implementation
	protected void setDataSource(String path) {
		if (!new File(path).isFile()) throw new IllegalArgumentException("cannot open " + path);
		MediaDecoder.Info info = MediaDecoder.read(new File(path));
		if (info != null) {
			addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info.duration));
			if (info.title != null) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, info.title);
			if (info.artist != null) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, info.artist);
		}
		super.setDataSource(path);
	}
}

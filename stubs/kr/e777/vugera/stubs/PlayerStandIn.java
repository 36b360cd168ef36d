// Stand-in for a device's media player service, over Robolectric's MediaPlayer: start() on a
// player that is already playing does nothing, as on a device (Robolectric's would jump back to
// where playback last started).
package kr.e777.vugera.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class PlayerStandIn extends ShadowMediaPlayer {

	@Override
	@Implementation
	protected void start() {
		if (getState() != State.STARTED) super.start();
	}
}

// Stand-in for a device's display compositor (Robolectric makes no surfaces): each SurfaceView
// has its own Surface, created while the view is attached and visible and destroyed when it is
// hidden or detached; its holder's callbacks hear of both on the main looper, as on a device.
package kr.e777.vugera.stubs;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowSurfaceView {

	@RealObject private SurfaceView view;
	private final Surface surface = new Surface();
	private final Holder holder = new Holder();
	private boolean attached;
	private boolean created;

	private class Holder extends FakeSurfaceHolder {
		@Override
		public Surface getSurface() {
			return surface;
		}
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		update();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
		attached = false;
		update();
	}

	@Implementation
	protected void setVisibility(int visibility) {
		reflector(SurfaceViewReflector.class, view).setVisibility(visibility);
		update();
	}

	private void update() {
		view.post(() -> {
			boolean shown = attached && view.getVisibility() == View.VISIBLE;
			if (shown == created) return;
			created = shown;
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				if (shown) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		});
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void setVisibility(int visibility);

		@Direct
		void onDetachedFromWindow();
	}
}

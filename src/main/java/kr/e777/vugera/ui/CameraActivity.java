/*
 * Shows a live camera preview on a surface inside the shared base layout. The surface callback
 * drives the camera: creating the surface opens the camera and binds it as the preview display, a
 * size change starts the preview, and destroying the surface releases the camera and clears the
 * field.
 */
package kr.e777.vugera.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import kr.e777.vugera.R;

public class CameraActivity extends BaseActivity {
	protected static final String TAG = null;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracked so a home action on another screen can finish it.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContent(R.layout.vugera_camera);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceListener);
	}

	private SurfaceHolder.Callback surfaceListener = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			camera.release();
			camera = null;

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Camera.Parameters param = camera.getParameters();
			param.setPreviewSize(width, height);
			// The preview starts only once the surface has a size.
			camera.startPreview();

		}
	};

}

/*
 * Owns the back camera for the scan screen. The constructor opens it, sets the preview size and
 * display angle, and registers itself as the surface callback. The preview then starts when the
 * surface is created and stops when it is destroyed. camera may stay null, and every method checks
 * for that.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/*
 * Camera Preview :
 * Opens the camera with the 640 x 480 preview that CardScanner expects and shows it
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	/**
	 * Angle the preview is turned by, from the activity's display rotation (back camera mounted at
	 * 90 degrees).
	 */
	private int displayOrientation;

	public CameraPreview(Context context, Activity activity) {
		super(context);
		// Camera.open() gives null when there is no back camera and throws when it can't be opened.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// getRotation gives 0 to 3. Rotation 0 gives 450 % 360 = 90, rotation 1 gives 0, rotation
		// 2 gives 270 and rotation 3 gives 180.
		displayOrientation = (450 - 90 * activity.getWindowManager().getDefaultDisplay().getRotation()) % 360;
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setPreviewSize(CardScanner.previewWidth, CardScanner.previewHeight);
			camera.setParameters(params);
			camera.setDisplayOrientation(displayOrientation);
		}
		// The preview is bound to the surface only through this callback.
		getHolder().addCallback(this);
	}

	public final Camera getCamera() {
		return camera;
	}

	public final int getDisplayOrientation() {
		return displayOrientation;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				// A failed binding is only logged, and the preview stays off.
				Log.e("it.scanpay", e.toString());
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

}

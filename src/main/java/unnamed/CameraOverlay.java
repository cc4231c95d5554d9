/*
 * Bundles the root view, camera and preview-state listener that the overlay animation listener
 * reads, and hides the overlay image as soon as it is constructed.
 */
package unnamed;

import android.hardware.Camera;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public final class CameraOverlay {

	public View rootView;
	public ImageView overlayImage;
	Camera camera;
	PreviewStateListener listener;
	
	public CameraOverlay(View rootView, Camera camera, PreviewStateListener listener){
		this.rootView = rootView;
		this.camera = camera;
		this.listener = listener;
		this.overlayImage = (ImageView) this.rootView.findViewById(9);
		// A zero-duration fade with fill-after leaves view 9 at alpha 0 at once while it keeps its
		// place in the layout.
		AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
		a.setFillAfter(true); 
		a.setDuration(0);
		this.overlayImage.startAnimation(a);
	}
	
}

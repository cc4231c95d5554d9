/*
 * Runnable that switches the screen from the still preview back to live scanning. It hides the
 * preview image, clears the overlay image, shows the camera overlay, frame overlay and hint, and
 * sets the flash button's background when the button exists. It then takes the camera from the
 * CameraPreview view and stores it on the shared controller. If there is a camera, it creates a
 * CardScanner over it, stores that scanner on the controller too and registers it as the camera's
 * preview callback. If there is none, a localized toast is shown and no scanner is attached.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class CameraStartTask implements Runnable {

	private CameraController controller;
	
	public CameraStartTask(CameraController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		// Hide preview image.
		ImageView iv = (ImageView) controller.activity.findViewById(19);
        iv.setVisibility(View.INVISIBLE);
        
        iv = (ImageView) controller.activity.findViewById(9);
        // Clearing the bitmap drops the last captured image from the overlay image view.
        iv.setImageBitmap(null);

        // Show camera overlay.
        RelativeLayout camOverlay = (RelativeLayout) controller.activity.findViewById(5);
        camOverlay.setBackgroundColor(Color.TRANSPARENT);
        // Fading from 0 to 1 with zero duration and fill-after makes the camera overlay fully
        // opaque immediately and keeps it that way.
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(0);
        a.setFillAfter(true); 
        camOverlay.startAnimation(a);

        RelativeLayout overlay = (RelativeLayout) controller.activity.findViewById(11);
        overlay.setVisibility(View.VISIBLE);

        // Show hint.
        TextView hint = (TextView) controller.activity.findViewById(12);
        hint.setVisibility(View.VISIBLE);

        // Set background for the flash button.
        Button flash = (Button) controller.activity.findViewById(6);
        // The layout may have no flash button, so it is only styled when found.
        if(flash != null){
        	flash.setBackgroundDrawable(new BitmapDrawable(controller.activity.getResources(), BitmapLoader.load("flash_button")));
        }
        CameraPreview cp = (CameraPreview) this.controller.activity.findViewById(8);
        cp.setBackgroundColor(Color.TRANSPARENT);
        
        controller.camera = cp.getCamera();
        // Without a camera the user gets a toast and no scanner is created, so controller.scanner
        // keeps its prior value.
        if (controller.camera == null) {
        	Toast.makeText(this.controller.activity, LocalizedStrings.getInstance().get("CameraUnavailable"), Toast.LENGTH_LONG).show();
        	return;
        }

		this.controller.scanner = new CardScanner(this.controller.activity, this.controller.camera, this.controller.activity);
        // From here the camera delivers each preview frame to the scanner.
        this.controller.camera.setPreviewCallback(this.controller.scanner);
	}

}

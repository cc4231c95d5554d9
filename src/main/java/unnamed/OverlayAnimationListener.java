package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Switches from the live camera to the still preview. At start it hides the eight border bars;
 * at the end it stops the camera and shows the preview image.
 */
public final class OverlayAnimationListener implements AnimationListener {

	private CameraOverlay overlay;
	
	public OverlayAnimationListener(CameraOverlay overlay){
		this.overlay = overlay;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
        // The camera preview is stopped before the still image is made visible.
        this.overlay.camera.stopPreview();

        // Hide other views.
        ((RelativeLayout) this.overlay.rootView.findViewById(11)).setVisibility(View.INVISIBLE);
        TextView tv = (TextView) this.overlay.rootView.findViewById(12);
        tv.setVisibility(View.INVISIBLE);
        
        // Show actual preview.
        ImageView iv = (ImageView) this.overlay.rootView.findViewById(19); // preview image
        iv.setVisibility(View.VISIBLE);
      
        // The listener is optional. It is told only after the preview image is visible.
        if(this.overlay.listener != null){
        	this.overlay.listener.onPreviewShown();
        }
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
        LinearLayout topBar = (LinearLayout) this.overlay.rootView.findViewById(13);
        LinearLayout leftBar = (LinearLayout) this.overlay.rootView.findViewById(14);
        LinearLayout rightBar = (LinearLayout) this.overlay.rootView.findViewById(16);
        LinearLayout bottomBar = (LinearLayout) this.overlay.rootView.findViewById(15);
        LinearLayout maskLeft = (LinearLayout) this.overlay.rootView.findViewById(33);
        LinearLayout maskBottom = (LinearLayout) this.overlay.rootView.findViewById(34);
        LinearLayout maskTop = (LinearLayout) this.overlay.rootView.findViewById(36);
        LinearLayout maskRight = (LinearLayout) this.overlay.rootView.findViewById(35);

        // Backgrounds are set to white first. The zero-duration fade below then makes all eight
        // bars transparent while they keep their layout space.
        topBar.setBackgroundColor(Color.WHITE);
        leftBar.setBackgroundColor(Color.WHITE);
        rightBar.setBackgroundColor(Color.WHITE);
        bottomBar.setBackgroundColor(Color.WHITE);
        maskLeft.setBackgroundColor(Color.WHITE);
        maskBottom.setBackgroundColor(Color.WHITE);
        maskTop.setBackgroundColor(Color.WHITE);
        maskRight.setBackgroundColor(Color.WHITE);

        // One animation object is shared by all eight bars; fill-after keeps them at alpha 0.
        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setFillAfter(true); 
        a.setDuration(0);
        topBar.startAnimation(a);
        rightBar.startAnimation(a);
        leftBar.startAnimation(a);
        bottomBar.startAnimation(a);
        maskLeft.startAnimation(a);
        maskBottom.startAnimation(a);
        maskTop.startAnimation(a);
        maskRight.startAnimation(a);
		
	}

}

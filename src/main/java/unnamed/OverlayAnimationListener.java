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
 * Switches from the live camera to the still preview. At start it hides the eight field layouts;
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
        LinearLayout infoLayout = (LinearLayout) this.overlay.rootView.findViewById(13);
        LinearLayout cardNumberLayout = (LinearLayout) this.overlay.rootView.findViewById(14);
        LinearLayout expLayout = (LinearLayout) this.overlay.rootView.findViewById(16);
        LinearLayout securityLayout = (LinearLayout) this.overlay.rootView.findViewById(15);
        LinearLayout infoLayout2 = (LinearLayout) this.overlay.rootView.findViewById(33);
        LinearLayout cardNumberLayout2 = (LinearLayout) this.overlay.rootView.findViewById(34);
        LinearLayout expLayout2 = (LinearLayout) this.overlay.rootView.findViewById(36);
        LinearLayout securityLayout2 = (LinearLayout) this.overlay.rootView.findViewById(35);

        // Backgrounds are set to white first. The zero-duration fade below then makes all eight
        // layouts transparent while they keep their layout space.
        infoLayout.setBackgroundColor(Color.WHITE);
        cardNumberLayout.setBackgroundColor(Color.WHITE);
        expLayout.setBackgroundColor(Color.WHITE);
        securityLayout.setBackgroundColor(Color.WHITE);
        infoLayout2.setBackgroundColor(Color.WHITE);
        cardNumberLayout2.setBackgroundColor(Color.WHITE);
        expLayout2.setBackgroundColor(Color.WHITE);
        securityLayout2.setBackgroundColor(Color.WHITE);

        // One animation object is shared by all eight layouts; fill-after keeps them at alpha 0.
        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setFillAfter(true); 
        a.setDuration(0);
        infoLayout.startAnimation(a);
        expLayout.startAnimation(a);
        cardNumberLayout.startAnimation(a);
        securityLayout.startAnimation(a);
        infoLayout2.startAnimation(a);
        cardNumberLayout2.startAnimation(a);
        expLayout2.startAnimation(a);
        securityLayout2.startAnimation(a);
		
	}

}

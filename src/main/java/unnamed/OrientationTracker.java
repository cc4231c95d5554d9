/*
 * Tracks device orientation and keeps the scan overlay's icon, flash button, frame and hint
 * rotated to match. The constructor reads the display's current rotation to set both a
 * ScreenRotation and a bit mask that encodes it in bits 6 and 7. onOrientationChanged then sorts
 * sensor angles into Right, Left or Top bands, rotates the views, updates both values and notifies
 * the listener. Bottom is set only from the initial display rotation. enable also reports the
 * current rotation, but only to a listener that is already set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class OrientationTracker extends OrientationEventListener {

	private ScreenRotation rotation;
	private RotationListener listener;
	private View rootView;
	/**
	 * Bits 7 and 6 hold the rotation: 00 is Top, 11 is Right (0xC0), only bit 6 set is Bottom
	 * (0x40), and only bit 7 set is Left (0x80); all other bits stay 0.
	 */
	private char rotationFlags;
	
	public OrientationTracker(Context context){
		super(context);
		this.rotationFlags = 0;
		// The context must be an Activity whose layout already holds the root view, or the cast or
		// the later view lookups fail.
		this.rootView = ((Activity) context).findViewById(18);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	    switch(display.getRotation()){
	    case Surface.ROTATION_0:
	    	this.rotationFlags &= ~(0x1 << 6);
	    	this.rotationFlags &= ~(0x1 << 7);
	    	this.rotation = ScreenRotation.Top;
	    	break;
	    case Surface.ROTATION_90:
	    	this.rotationFlags |= 0x1 << 7;
	    	this.rotationFlags |= 0x1 << 6;
	    	this.rotation = ScreenRotation.Right;
	    	break;
	    case Surface.ROTATION_180:
	    	this.rotationFlags |= 0x1 << 6;
	    	this.rotationFlags &= ~(0x1 << 7);
	    	this.rotation = ScreenRotation.Bottom;
	    	break;
	    case Surface.ROTATION_270:
	    	this.rotationFlags |= 0x1 << 7;
	    	this.rotationFlags &= ~(0x1 << 6);
	    	this.rotation = ScreenRotation.Left;
	    	break;
	    // Any other rotation value falls back to Top.
	    default:
	    	this.rotationFlags &= ~(0x1 << 6);
	    	this.rotationFlags &= ~(0x1 << 7);
	    	this.rotation = ScreenRotation.Top;
	    	break;
	    }
	}
	
	@Override
	public final void enable(){
		super.enable();
		if(this.listener != null){
			this.listener.onRotation(this.rotation);
		}
	}
	
	@Override
	public final void onOrientationChanged(int orientation) {
		// Example: a reading of 90 falls in 71 to 119 and, unless the rotation is already Right,
		// turns the views to -90. Readings of 70, 120 to 250 and 290 to 340 match no band and
		// change nothing.
		if(orientation > 70 && orientation < 120 && rotation != ScreenRotation.Right){
			this.rotationFlags |= 0x1 << 7;
			this.rotationFlags |= 0x1 << 6;
			// rotateViews runs before rotation is reassigned because it animates from the old
			// rotation's angle.
			rotateViews(-90);
			this.rotation = ScreenRotation.Right;
			if(this.listener != null){
				this.listener.onRotation(this.rotation);
			}
		}else if(orientation > 250 && orientation < 290 && rotation != ScreenRotation.Left){
			this.rotationFlags |= 0x1 << 7;
			this.rotationFlags &= ~(0x1 << 6);
			rotateViews(90);
			this.rotation = ScreenRotation.Left;
			if(this.listener != null){
				this.listener.onRotation(this.rotation);
			}
		}else if((orientation<70 && orientation >= 0 || orientation > 340) && rotation != ScreenRotation.Top){
			this.rotationFlags &= ~(0x1 << 6);
			this.rotationFlags &= ~(0x1 << 7);
			rotateViews(0);
			this.rotation = ScreenRotation.Top;
			if(this.listener != null){
				this.listener.onRotation(this.rotation);
			}
		}
	}
	
	private void rotateViews(float degrees){
		ImageView icon = (ImageView) rootView.findViewById(7);
		Button flash = (Button) rootView.findViewById(6);
		ImageView frame = (ImageView) rootView.findViewById(4);
		TextView hint = (TextView) rootView.findViewById(12);
		// Each animation goes from the current rotation's angle to the target and pivots on the
		// view's centre in its own pixels. Zero duration with fill-after applies the turn at once
		// and keeps it. Example: going from Top to Right turns from 0 to -90 degrees.
		RotateAnimation anim = new RotateAnimation(this.rotation.getDegrees(), degrees, frame.getWidth()/2, frame.getHeight()/2); 
		anim.setDuration(0);
		anim.setFillAfter(true);
		RotateAnimation hintAnim = new RotateAnimation(this.rotation.getDegrees(), degrees, hint.getWidth()/2, hint.getHeight()/2); 
		hintAnim.setDuration(0);		
		hintAnim.setFillAfter(true);
		RotateAnimation iconAnim = new RotateAnimation(this.rotation.getDegrees(), degrees, icon.getWidth()/2, icon.getHeight()/2); 
		iconAnim.setDuration(0);
		iconAnim.setFillAfter(true);
		// The layout may have no flash button, and it is then skipped.
		if(flash != null){
			RotateAnimation flashAnim = new RotateAnimation(this.rotation.getDegrees(), degrees, flash.getWidth()/2, flash.getHeight()/2); 
			flashAnim.setDuration(0);
			flashAnim.setFillAfter(true);
			flash.startAnimation(flashAnim);
		}
		hint.startAnimation(hintAnim);
		icon.startAnimation(iconAnim);
		frame.startAnimation(anim);
	}
	
	public final ScreenRotation getRotation(){
		return this.rotation;
	}
	
	public final char getRotationFlags(){
		return this.rotationFlags;
	}
	
	public final void setListener(RotationListener listener){
		this.listener = listener;
	}
	
}

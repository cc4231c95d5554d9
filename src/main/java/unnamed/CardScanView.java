/*
 * Builds the card-scanning screen entirely in code, as a centred FrameLayout whose children are
 * stacked in the order they are added. The stack holds the camera preview, a card image zone, a
 * scan frame with border strips and a hidden rotated mask set, a top bar with the logo and an
 * optional flash button, and a bottom manual-entry button. Views get fixed integer ids so they can
 * be found later through findViewById, as resetFlashButton does. Only the flash button routes
 * clicks to onClick here, which reads, changes and writes back the camera's flash mode and needs
 * setRotationSource to have been called first.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scanpay.it.ScanPayActivity;

/* 
 * Card Scan View :
 * Contains the camera preview, a card layout and the "manual entry" button
 */
public final class CardScanView extends LinearLayout implements OnClickListener {
	/**
	 * Serves as the Context for every child view, as the source of the screen width, and as the
	 * click listener for the manual-entry button.
	 */
	private ScanPayActivity activity;
	
	/**
	 * Root of the stacked layers; resetFlashButton searches it for the flash button.
	 */
	private FrameLayout frame;
	private CameraPreview cameraPreview;
	/**
	 * Stays null until setRotationSource is called, and onClick dereferences it.
	 */
	private OrientationTracker rotationSource;
	
	public CardScanView(ScanPayActivity context)
	{
		super(context);
		activity = context;
		
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.setLayoutParams(
			new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)
		);
		
		frame = new FrameLayout(activity);
		// Ids are fixed integers so views can be looked up by id later, such as id 6 for the flash
		// button.
		frame.setId(18);
		this.addView(frame);
		
		// Camera Preview
		cameraPreview = new CameraPreview(activity, activity);
		
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Scales the height by previewWidth/previewHeight. For example, a 480-px-wide screen with
		// a 4:3 ratio gives a height of 640, so the preview box is taller than it is wide.
		int height = (int)((float)width * CardScanner.previewWidth / CardScanner.previewHeight);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			width, // Width
			height // Height
		);
		params.gravity=Gravity.CENTER;
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
			width, // Width
			height // Height
		);
		cameraPreview.setLayoutParams(p);
		cameraPreview.setId(8);
		
		frame.addView(cameraPreview);
		frame.setLayoutParams(params);
		
		// card zone layout
		LinearLayout big_container = new LinearLayout(activity);
		big_container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		big_container.setOrientation(VERTICAL);
		big_container.setGravity(Gravity.CENTER);
		
		RelativeLayout container = new RelativeLayout(activity);
		// Fixed 298 x 204 dp card zone, converted to pixels for the current display density.
		container.setLayoutParams(new LayoutParams(dpToPx(298), dpToPx(204)));
		container.setId(17);
		 
		ImageView card_img = new ImageView(activity);
		RelativeLayout.LayoutParams card_img_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT
		);
		// The 9 dp inset keeps the card picture inside the border shadow image, which fills the
		// whole container.
		card_img_params.setMargins(dpToPx(9), dpToPx(9), dpToPx(9), dpToPx(9));
		card_img.setLayoutParams(card_img_params);
		card_img.setId(9);
		card_img.setScaleType(ScaleType.FIT_XY);
		
		ImageView card_bordershadow = new ImageView(activity);
		card_bordershadow.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT
		));
		card_bordershadow.setScaleType(ScaleType.FIT_XY);
		card_bordershadow.setImageBitmap(BitmapLoader.load("card_bordershadow"));
		card_bordershadow.setId(19);
		
		ImageView card_balayage = new ImageView(activity);
		RelativeLayout.LayoutParams card_balayage_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT
		);
		card_balayage_params.setMargins(dpToPx(9), dpToPx(9), dpToPx(9), dpToPx(9));
		card_balayage.setLayoutParams(card_balayage_params);
		// MATRIX scaling draws the sweep bitmap unscaled from the top-left. It starts GONE, so it
		// takes no space until something shows it.
		card_balayage.setScaleType(ScaleType.MATRIX);
		card_balayage.setImageBitmap(BitmapLoader.load("balayage_scan"));
		card_balayage.setVisibility(View.GONE);
		card_balayage.setId(10);
		
		
		// add it all
		container.addView(card_img);
		// Later children draw on top, so the border shadow covers the sweep image, which covers
		// the card image.
		container.addView(card_balayage);
		container.addView(card_bordershadow);
		
		big_container.addView(container);
		
		frame.addView(big_container);
		
		// build the scan zone
		RelativeLayout scan_container = new RelativeLayout(activity);
		RelativeLayout.LayoutParams scan_container_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				cameraPreview.getLayoutParams().height
		);
		scan_container_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scan_container_params.addRule(RelativeLayout.CENTER_VERTICAL);
		scan_container.setLayoutParams(scan_container_params);
		scan_container.setId(5);
		
		// For a 480-px-wide screen: innerWidth = 445, innerHeight = 445*276/445 = 276, and the
		// border is ceil(276/18.6) = ceil(14.84) = 15 px. The divisor 18.6 is a double, so the
		// division is not truncated before ceil.
		int innerWidth = activity.getWindowManager().getDefaultDisplay().getWidth() * 445 / 480;
		int innerHeight = innerWidth*276/445;
		int virtualMaskBorderSize = (int)Math.ceil(innerHeight / 18.6);
		
		ImageView bg = new ImageView(activity);
		bg.setId(4);
		RelativeLayout.LayoutParams bg_params = new RelativeLayout.LayoutParams(
			innerWidth, innerHeight
		);
		bg_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bg_params.addRule(RelativeLayout.CENTER_VERTICAL);
		bg.setLayoutParams(bg_params);
		bg.setImageBitmap(BitmapLoader.load("cadre_scan_blanc"));
		bg.setScaleType(ScaleType.CENTER_CROP);
		
		ImageView mask = new ImageView(activity);
		mask.setId(3);
		// Width and height are swapped relative to bg, giving a frame rotated by a quarter turn
		// around the same centre.
		RelativeLayout.LayoutParams mask_params = new RelativeLayout.LayoutParams(
			innerHeight, innerWidth
		);
		mask_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mask_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mask.setLayoutParams(mask_params);
		
		TextView txt = new TextView(activity);
		RelativeLayout.LayoutParams txt_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		);
		txt_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		txt_params.addRule(RelativeLayout.CENTER_VERTICAL);
		txt.setLayoutParams(txt_params);
		txt.setText(LocalizedStrings.getInstance().get("Hold your card here"));
		txt.setTextColor(0xffffffff);
		txt.setId(12);
		
		// border strips around the scan frame
		LinearLayout top = new LinearLayout(activity);
		RelativeLayout.LayoutParams top_params = new RelativeLayout.LayoutParams(
			innerWidth, virtualMaskBorderSize
		);
		top_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Each strip aligns to one edge of bg (id 4), so the four strips together outline the scan
		// frame.
		top_params.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
		top.setLayoutParams(top_params);
		top.setBackgroundColor(0xffffffff);
		top.setId(13);
		
		LinearLayout bottom = new LinearLayout(activity);
		RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(
			innerWidth, virtualMaskBorderSize
		);
		bottom_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottom_params.addRule(RelativeLayout.ALIGN_BOTTOM, bg.getId());
		bottom.setLayoutParams(bottom_params);
		bottom.setBackgroundColor(0xffffffff);
		bottom.setId(15);
		
		LinearLayout right = new LinearLayout(activity);
		RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(
			virtualMaskBorderSize, innerHeight
		);
		right_params.addRule(RelativeLayout.CENTER_VERTICAL);
		right_params.addRule(RelativeLayout.ALIGN_RIGHT, bg.getId());
		right.setLayoutParams(right_params);
		right.setBackgroundColor(0xffffffff);
		right.setId(16);
		
		LinearLayout left = new LinearLayout(activity);
		RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(
			virtualMaskBorderSize, innerHeight
		);
		left_params.addRule(RelativeLayout.CENTER_VERTICAL);
		left_params.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
		left.setLayoutParams(left_params);
		left.setBackgroundColor(0xffffffff);
		left.setId(14);
		
		// negative mask stuff
		LinearLayout mask_left = new LinearLayout(activity);
		RelativeLayout.LayoutParams mask_left_params = new RelativeLayout.LayoutParams(
				virtualMaskBorderSize, innerWidth
		);
		mask_left_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// These strips align to the rotated mask (id 3) rather than to bg, so their long side is
		// innerWidth vertically and innerHeight horizontally. They start INVISIBLE.
		mask_left_params.addRule(RelativeLayout.ALIGN_LEFT, mask.getId());
		mask_left.setLayoutParams(mask_left_params);
		mask_left.setBackgroundColor(0xffffffff);
		mask_left.setId(33);
		mask_left.setVisibility(View.INVISIBLE);
		
		LinearLayout mask_right = new LinearLayout(activity);
		RelativeLayout.LayoutParams mask_right_params = new RelativeLayout.LayoutParams(
				virtualMaskBorderSize, innerWidth
		);
		mask_right_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mask_right_params.addRule(RelativeLayout.ALIGN_RIGHT, mask.getId());
		mask_right.setLayoutParams(mask_right_params);
		mask_right.setBackgroundColor(0xffffffff);
		mask_right.setId(35);
		mask_right.setVisibility(View.INVISIBLE);
		
		LinearLayout mask_top = new LinearLayout(activity);
		RelativeLayout.LayoutParams mask_top_params = new RelativeLayout.LayoutParams(
				innerHeight, virtualMaskBorderSize
		);
		mask_top_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mask_top_params.addRule(RelativeLayout.ALIGN_TOP, mask.getId());
		mask_top.setLayoutParams(mask_top_params);
		mask_top.setBackgroundColor(0xffffffff);
		mask_top.setId(36);
		mask_top.setVisibility(View.INVISIBLE);
		
		LinearLayout mask_bottom = new LinearLayout(activity);
		RelativeLayout.LayoutParams mask_bottom_params = new RelativeLayout.LayoutParams(
				innerHeight, virtualMaskBorderSize
		);
		mask_bottom_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mask_bottom_params.addRule(RelativeLayout.ALIGN_BOTTOM, mask.getId());
		mask_bottom.setLayoutParams(mask_bottom_params);
		mask_bottom.setBackgroundColor(0xffffffff);
		mask_bottom.setId(34);
		mask_bottom.setVisibility(View.INVISIBLE);
		
		
		// add it all
		scan_container.addView(bg);
		scan_container.addView(mask);
		scan_container.addView(txt);
		
		// do fade out
		AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setDuration(0);
        a.setFillAfter(true);
        top.startAnimation(a);
        bottom.startAnimation(a);
        right.startAnimation(a);
        left.startAnimation(a);
        mask_left.startAnimation(a);
        mask_right.startAnimation(a);
        mask_top.startAnimation(a);
        mask_bottom.startAnimation(a);
		
		scan_container.addView(top);
		scan_container.addView(bottom);
		scan_container.addView(right);
		scan_container.addView(left);
		scan_container.addView(mask_left);
		scan_container.addView(mask_right);
		scan_container.addView(mask_top);
		scan_container.addView(mask_bottom);
		
		frame.addView(scan_container);
		
		// add all over the top elements
		int controlPanelHeight = (
				(int)Math.ceil(
						activity.getWindowManager().getDefaultDisplay().getWidth() / 6.27
				)
		);
		int controlPanelWidth = (int)Math.ceil(controlPanelHeight / 1.43);
		
		RelativeLayout topBar = new RelativeLayout(activity);
		topBar.setLayoutParams(
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, controlPanelHeight)
		);
		topBar.setId(11);
		
		// The checks short-circuit in order, so a missing camera or a null flash-mode list skips
		// the button without calling through null. The button is only created when torch mode is
		// listed.
		if(
				cameraPreview!=null									&&
				cameraPreview.getCamera()!=null						&&
				cameraPreview.getCamera().
				getParameters().
				getSupportedFlashModes()!=null						&&
				cameraPreview.getCamera().
				getParameters().
				getSupportedFlashModes().
				indexOf(Camera.Parameters.FLASH_MODE_TORCH)!=-1
		){
			//Display flashlight button.
			Button flash = new Button(activity);
			// The first argument is the width, so the button is controlPanelHeight wide and
			// controlPanelWidth tall (77 x 54 in the example above). Its margins are raw pixels,
			// not dp.
			RelativeLayout.LayoutParams button_params = new RelativeLayout.LayoutParams(controlPanelHeight, controlPanelWidth);
			button_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			button_params.setMargins(15, 18, 0, 0);
			flash.setLayoutParams(button_params);
			flash.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapLoader.load("flash_button")));
			// The only view wired to this class's onClick, which is why onClick can cast its
			// argument to Button.
			flash.setOnClickListener(this);
			flash.setId(6);
			topBar.addView(flash);
		}
		
		ImageView logo = new ImageView(activity);
		RelativeLayout.LayoutParams logo_params = new RelativeLayout.LayoutParams(controlPanelHeight, controlPanelWidth);
		logo_params.setMargins(0, 18, 15, 0);
		logo_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logo.setLayoutParams(logo_params);
		logo.setScaleType(ScaleType.FIT_XY);
		logo.setImageBitmap(BitmapLoader.load("scanpay_logo"));
		logo.setId(7);
		topBar.addView(logo);
		frame.addView(topBar);
		
		// build the button bar
		LinearLayout containerButton = new LinearLayout(activity);
		containerButton.setLayoutParams(
			new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)
		);
		
		Button manually_button = new Button(activity);
		RelativeLayout.LayoutParams manually_button_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		);
		manually_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		manually_button.setLayoutParams(manually_button_params);
		// Manual-entry clicks go to the activity, not to onClick here.
		manually_button.setOnClickListener(activity);
		manually_button.setText(LocalizedStrings.getInstance().get("manual entry"));
		
		containerButton.addView(manually_button);
		
		// Bottom gravity pins the manual-entry button to the foot of the full-size container; its
		// RelativeLayout right-alignment rule has no RelativeLayout parent to act on.
		containerButton.setGravity(Gravity.BOTTOM);
		frame.addView(containerButton);
	}
	
	/**
	 * Must be called before the flash button is tapped, or onClick fails on the null tracker.
	 */
	public final void setRotationSource(OrientationTracker tracker) {
		rotationSource = tracker;
	}
	
	public final void onClick(View view)
	{
		// Torch mode is preferred, with FLASH_MODE_ON as a fallback when torch is not listed. If
		// the current mode is anything other than off, the flash is switched off and the plain
		// image is restored. Otherwise the target mode is set and the highlighted image is shown.
		Button flashButton = (Button)view;
		Camera.Parameters params = cameraPreview.getCamera().getParameters();
		String targetMode = Camera.Parameters.FLASH_MODE_TORCH;
		if(params.getSupportedFlashModes().indexOf(Camera.Parameters.FLASH_MODE_TORCH)==-1){
			targetMode = Camera.Parameters.FLASH_MODE_ON;
		}
		if(params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_OFF)!=0){
			targetMode = Camera.Parameters.FLASH_MODE_OFF;
			flashButton.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapLoader.load("flash_button")));
		}else{
			flashButton.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapLoader.load("flash_button_selected")));
		}
		params.setFlashMode(targetMode);
		// A zero-length rotation from and to the current angle, pivoting on the button centre,
		// with fillAfter, keeps the button turned to match the device's orientation.
		RotateAnimation anim = new RotateAnimation(
			rotationSource.getRotation().getDegrees(),
			rotationSource.getRotation().getDegrees(),
			flashButton.getWidth()/2,
			flashButton.getHeight()/2
		);
		anim.setDuration(0);
		anim.setFillAfter(true);
		flashButton.startAnimation(anim);
		// The new flash mode takes effect only here, once the modified parameters are handed back
		// to the camera.
		cameraPreview.getCamera().setParameters(params);
	}
	
	/**
	 * Restores the unlit image only and leaves the camera's flash mode as it is. It does nothing
	 * when the flash button was never added.
	 */
	public final void resetFlashButton(){
		Button button;
		if((button = (Button)frame.findViewById(6))!=null){
			button.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapLoader.load("flash_button")));
		}
	}
	
	// UTILITY FUNCTIONS
	private int dpToPx(float dp) {
		float d = activity.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 9 dp at density
		// 1.5 gives 13.5 + 0.5 = 14 px.
		return (int) (dp * d + 0.5);
	}
	
}

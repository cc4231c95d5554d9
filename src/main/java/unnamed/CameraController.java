/*
 * Holds the activity, camera and card scanner that the start task fills in; stop halts the
 * scanner's focus timer and marks it done.
 */
package unnamed;

import android.hardware.Camera;

import scanpay.it.ScanPayActivity;

public final class CameraController {

	public ScanPayActivity activity;
	public Camera camera;
	public CardScanner scanner;
	
	public CameraController(ScanPayActivity activity){
		this.activity = activity;
	}
	
	public final void stop(){
		// When no scanner has been assigned, stop does nothing.
		if(this.scanner != null){
			this.scanner.stopFocusTimer();
			this.scanner.markDone();
		}
	}
	
}

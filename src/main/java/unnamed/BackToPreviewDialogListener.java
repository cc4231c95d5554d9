/*
 * Dialog click handler that, for any button, puts the scan view back as the activity's content and
 * then restarts the scanner, in that order.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import scanpay.it.ScanPayActivity;

public final class BackToPreviewDialogListener implements OnClickListener {
	
	private ScanPayActivity activity;
	
	public BackToPreviewDialogListener(ScanPayActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setContentView(ScanPayActivity.getScanView(activity));
		ScanPayActivity.restartScanner(activity);
	}
}

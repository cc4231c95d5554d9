/*
 * Dialog click handler that, for any button, restarts the scanner, sets the stored card number to
 * an empty string, and then refreshes the card views so they show the cleared number.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import scanpay.it.ScanPayActivity;

public final class ResetCardDialogListener implements OnClickListener {
	
	private ScanPayActivity activity;
	
	public ResetCardDialogListener(ScanPayActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ScanPayActivity.restartScanner(this.activity);
		ScanPayActivity.getCreditCard(this.activity).setNumber("");
		ScanPayActivity.refreshCardViews(this.activity);
	}

}

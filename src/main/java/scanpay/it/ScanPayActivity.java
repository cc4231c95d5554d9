/*
 * Drives the scan screen from start to result. onCreate reads the caller's extras, builds the
 * CardScanView, orientation tracker and camera controller, sets up the native detector with the
 * preview sizes, and starts scanning. When a card frame is wrapped, onBitmap fills creditCard from
 * the native engine and fades in the still overlay; once it is shown, onPreviewShown checks the
 * number and sends a ScanRequest whose answer arrives in onCardResult. A clean answer, or the
 * manual button, opens SPValidationActivity. onActivityResult then either passes its RESULT_OK
 * intent to the caller and finishes, or restarts the scanner.
 */
package scanpay.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import scanpay.it.config.ScanPay;
import scanpay.it.engine.SPNativeEngine;
import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;

import unnamed.BackToPreviewDialogListener;
import unnamed.BitmapListener;
import unnamed.CameraController;
import unnamed.CameraOverlay;
import unnamed.CameraPreview;
import unnamed.CameraStartTask;
import unnamed.CardResultListener;
import unnamed.CardScanner;
import unnamed.CardScanView;
import unnamed.LocalizedStrings;
import unnamed.OrientationTracker;
import unnamed.OverlayAnimationListener;
import unnamed.PreviewStateListener;
import unnamed.RequestResult;
import unnamed.ResetCardDialogListener;
import unnamed.ScanRequest;

/**
 * The scan screen that a merchant app starts for result. It scans a card (or opens the manual
 * entry), checks the scan with the reading service, then hands the card to SPValidationActivity
 * and its result back to the caller.
 */
public class ScanPayActivity extends Activity implements View.OnClickListener, BitmapListener, PreviewStateListener, CardResultListener {

	/**
	 * Caller's mode extra, forwarded to the form unless customConfirmationView replaces it.
	 */
	private String mode;
	/**
	 * Merchant token, given both to the ScanRequest constructor and as its "token" param.
	 */
	private String token;
	/**
	 * Null when the caller sends no order, as in scan mode; it is forwarded to the form as it is.
	 */
	private SPOrder order;
	/**
	 * False when the extra is absent.
	 */
	private boolean customConfirmationView;

	/**
	 * One card object reused across scans: each onBitmap overwrites its image, number, month and
	 * year, while manual entry uses a fresh SPCreditCard instead.
	 */
	private SPCreditCard creditCard;
	private CardScanView scanView;
	private OrientationTracker orientationTracker;
	private CameraController cameraController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// << Lecture des paramètres de l'application appelante :
		Intent intent = getIntent();
		this.mode = intent.getStringExtra(ScanPay.EXTRA_MODE);
		this.token = intent.getStringExtra(ScanPay.EXTRA_TOKEN);
		this.order = intent.getParcelableExtra(ScanPay.EXTRA_ORDER);
		this.customConfirmationView = intent.getBooleanExtra(ScanPay.EXTRA_USE_CUSTOM_CONFIRMATION_VIEW, false);

		this.creditCard = new SPCreditCard();
		this.scanView = new CardScanView(this);
		this.setContentView(this.scanView);

		// The tracker looks up view 18, so it is built once the content is set.
		this.orientationTracker = new OrientationTracker(this);
		this.scanView.setRotationSource(this.orientationTracker);
		this.cameraController = new CameraController(this);

		// View id 8 is the CameraPreview; its display orientation has to be known before the
		// detector is set up.
		CameraPreview preview = (CameraPreview) this.scanView.findViewById(8);
		// The detector gets the full preview size, the smaller detection size, the preview angle
		// and the app's files directory path.
		SPNativeEngine.initSPCardDectector(CardScanner.previewWidth, CardScanner.previewHeight,
				CardScanner.previewWidthDetection, CardScanner.previewHeightDetection, preview.getDisplayOrientation(), getFilesDir().getAbsolutePath());
		// Camera and preview start only after the native detector is ready.
		restartScanner(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker reports rotations only while the activity is resumed.
		this.orientationTracker.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.orientationTracker.disable();
	}

	@Override
	protected void onDestroy() {
		// The controller is stopped before the camera is released, and the native engine is
		// released last; camera is null when none could be opened.
		this.cameraController.stop();
		if (this.cameraController.camera != null) {
			this.cameraController.camera.release();
		}
		SPNativeEngine.release();
		super.onDestroy();
	}

	/**
	 * Starts the preview again (the still image stops it) with a new scanner, which then follows
	 * the rotations.
	 */
	public static void restartScanner(ScanPayActivity activity) {
		// The start task runs in place, before the preview restarts and before the tracker is
		// pointed at the scanner.
		new CameraStartTask(activity.cameraController).run();
		if (activity.cameraController.camera != null) {
			activity.cameraController.camera.startPreview();
		}
		// Read after the start task has run, so the tracker gets the scanner the controller holds
		// at that point.
		activity.orientationTracker.setListener(activity.cameraController.scanner);
	}

	/**
	 * Called by CardScanner once the card is wrapped: reads it and shows the still image.
	 */
	public void onBitmap(Bitmap bitmap) {
		this.creditCard.image = bitmap;
		// The number comes from the native engine's last read, not from the bitmap.
		this.creditCard.setNumber(SPNativeEngine.getCardNumber());
		// The date is read as "MM/YY".
		String[] date = SPNativeEngine.getDateNumber().split("/");
		// For "12/28", month becomes "12" and year "28".
		this.creditCard.month = date[0];
		this.creditCard.year = date[1];
		// The number is already set, so a non-empty read shows the card image.
		refreshCardViews(this);

		CameraOverlay overlay = new CameraOverlay(this.scanView, this.cameraController.camera, this);
		// Fades the still image from transparent to opaque over 300 ms and keeps it opaque
		// afterwards; OverlayAnimationListener gets the animation events.
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(300);
		a.setFillAfter(true);
		a.setAnimationListener(new OverlayAnimationListener(overlay));
		overlay.overlayImage.startAnimation(a);
	}

	/**
	 * A number that fails the card rules is rescanned. A valid one is checked with the reading
	 * service, which gets only its SHA-1.
	 */
	public void onPreviewShown() {
		LocalizedStrings strings = LocalizedStrings.getInstance();
		// A failed number check never reaches the network; its dialog uses
		// ResetCardDialogListener.
		if (!this.creditCard.hasValidNumbers()) {
			this.showError(strings.get("Card not recognized"), strings.get("rescan"), new ResetCardDialogListener(this));
			return;
		}
		ScanRequest scanRequest = new ScanRequest(this.token);
		scanRequest.card = this.creditCard;
		// With this activity as listener, the reply comes back through onCardResult.
		scanRequest.listener = this;
		scanRequest.request.addParam("token", this.token);
		scanRequest.request.addParam("card", ScanRequest.sha1Hex(this.creditCard.getNumber()));
		scanRequest.request.send();
	}

	public void onPreviewHidden() {
	}

	/**
	 * A result is an error ("Wrong Token" or "Connection failed"): its dialog goes back to
	 * scanning. No result opens the validation form.
	 */
	public void onCardResult(SPCreditCard card, RequestResult result) {
		if (result != null) {
			this.showError(result.body, LocalizedStrings.getInstance().get("Ok"), new BackToPreviewDialogListener(this));
			return;
		}
		this.startValidation(card);
	}

	/**
	 * The title is always the localized "error"; only the message, button text and click action
	 * vary.
	 */
	private void showError(String message, String button, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
			.setTitle(LocalizedStrings.getInstance().get("error"))
			.setMessage(message)
			.setPositiveButton(button, listener)
			.show();
	}

	// Bouton `saisie manuelle` : formulaire avec le champ du numéro
	public void onClick(View v) {
		// The camera is stopped before the form opens, and the form gets an empty card rather than
		// the scanned one.
		this.cameraController.stop();
		this.startValidation(new SPCreditCard());
	}

	/**
	 * With confirmation_view set, the form runs in mode "scan" so the payment page is left out.
	 */
	private void startValidation(SPCreditCard card) {
		Intent i = new Intent(this, SPValidationActivity.class);
		i.putExtra(ScanPay.EXTRA_CREDITCARD, card);
		i.putExtra(ScanPay.EXTRA_ORDER, this.order);
		// For example, mode "payement" with customConfirmationView true sends SCANPAY_MODE_SCAN;
		// with false it sends "payement" unchanged.
		i.putExtra(ScanPay.EXTRA_MODE, this.customConfirmationView ? ScanPay.SCANPAY_MODE_SCAN : this.mode);
		// Request code 1; onActivityResult does not check it.
		this.startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// La carte validée est renvoyée à l'application appelante ; sinon on scanne à nouveau.
		if (resultCode == RESULT_OK) {
			// The form's intent is passed on unchanged, so the caller reads the card from its
			// EXTRA_CREDITCARD.
			this.setResult(RESULT_OK, data);
			this.finish();
		} else {
			// Any other code, including RESULT_CANCELED from the back button, returns to scanning.
			restartScanner(this);
		}
	}

	/**
	 * The card image shows the card's image while the card has a number.
	 */
	public static void refreshCardViews(ScanPayActivity activity) {
		// View id 9 is the card image on the scan screen.
		ImageView cardImage = (ImageView) activity.scanView.findViewById(9);
		// An empty number clears the image even when creditCard.image is still set.
		cardImage.setImageBitmap(activity.creditCard.getNumber().length() > 0 ? activity.creditCard.image : null);
	}

	/**
	 * Static accessors let other code reach the activity's card and views without instance
	 * getters.
	 */
	public static SPCreditCard getCreditCard(ScanPayActivity activity) {
		return activity.creditCard;
	}

	public static CardScanView getScanView(ScanPayActivity activity) {
		return activity.scanView;
	}

	public OrientationTracker getOrientationTracker() {
		return this.orientationTracker;
	}
}

/*
 * Robolectric tests of a whole scan. Before each test a local ReadingService starts, its URL goes
 * into the cardreader.url property, the scan activity starts in scan mode with a merchant token,
 * and its camera is kept for feeding frames. The tests play card frames through playFrame, then
 * check the bar colours, the card read, the dialog shown and whether the preview runs. The URL is
 * taken from the property only when a card is sent, so a test may change it after the activity has
 * started, as the unreachable-service test does. stopService shuts the server after each test so
 * the next one gets a fresh port.
 */
package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static scanpay.it.ScanPayExample.barColour;
import static scanpay.it.ScanPayExample.camera;
import static scanpay.it.ScanPayExample.cardFrame;
import static scanpay.it.ScanPayExample.playFrame;
import static scanpay.it.ScanPayExample.returnResult;
import static scanpay.it.ScanPayExample.startForResult;
import static scanpay.it.ScanPayExample.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cardreader.ReadingService;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import scanpay.it.config.ScanPay;
import scanpay.it.model.SPCreditCard;

/** The scan, and the mistakes it checks for. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** Next year, two digits: an expiry the form accepts. */
	static final String YEAR = String.format("%02d", (java.time.Year.now().getValue() + 1) % 100);

	/**
	 * A new service per test, so no test depends on another's server.
	 */
	private ReadingService service;
	private ScanPayActivity scan;
	private Camera camera;

	@Before
	public void startScan() throws Exception {
		service = new ReadingService();
		System.setProperty("cardreader.url", service.url());
		scan = (ScanPayActivity) startForResult(new Intent()
			.putExtra(ScanPay.EXTRA_MODE, ScanPay.SCANPAY_MODE_SCAN).putExtra(ScanPay.EXTRA_TOKEN, "merchant-token"));
		camera = camera(scan);
	}

	@After
	public void stopService() {
		service.stop();
	}

	@Test
	public void scannedCardIsReadThenRefusedByTheReadingService() {
		// The first frame only turns the four bars 13 to 16 orange; playing the same frame a
		// second time completes the read, so a single frame is not enough.
		byte[] frame = cardFrame("4970 1012 3456 7893 12/" + YEAR);
		playFrame(camera, frame);
		for (int id = 13; id <= 16; id++) {
			assertEquals("#ff8c00", barColour(scan, id));
		}
		playFrame(camera, frame);

		// The card comes back without spaces, with the month and the two-digit year split out and
		// a 445 by 276 image; once it is read, view 19 shows and the preview stops.
		SPCreditCard card = ScanPayActivity.getCreditCard(scan);
		assertEquals("4970101234567893", card.getNumber());
		assertEquals("12", card.month);
		assertEquals(YEAR, card.year);
		assertEquals(445, card.image.getWidth());
		assertEquals(276, card.image.getHeight());
		assertEquals(View.VISIBLE, scan.findViewById(19).getVisibility());
		assertFalse(shadowOf(camera).isPreviewing());

		// the stand-in refuses the token; the dialog's button goes back to scanning
		AlertDialog dialog = assertDialog("Error", "Your token is wrong", "Ok");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper, so it is idled before checking that view 12
		// shows again and the preview restarted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, scan.findViewById(12).getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());

		// behind the licence check: the form opens with the scanned card and hands it back
		scan.onCardResult(card, null);
		Activity form = started(scan);
		assertEquals("4970 1012 3456 7893", ((TextView) form.findViewById(23)).getText().toString());
		((EditText) form.findViewById(27)).setText("123");
		form.findViewById(24).performClick();
		returnResult(form, scan);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		SPCreditCard returned = shadowOf(scan).getResultIntent().getParcelableExtra(ScanPay.EXTRA_CREDITCARD);
		assertEquals("4970101234567893", returned.getNumber());
		assertEquals("123", returned.pictogram);
	}

	@Test
	public void frameLightingSomeEdgesStartsNoWrap() {
		byte[] frame = cardFrame("4970 1012 3456 7893 12/" + YEAR);
		// the lower half is dark: only the top edge is found
		java.util.Arrays.fill(frame, 640 * 240, 640 * 480, (byte) 0);
		// Three frames, one more than a full read needs, still leave every bar white, the number
		// empty and no dialog open.
		for (int i = 0; i < 3; i++) {
			playFrame(camera, frame);
		}
		for (int id = 13; id <= 16; id++) {
			assertEquals("#ffffff", barColour(scan, id));
		}
		assertEquals("", ScanPayActivity.getCreditCard(scan).getNumber());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void numberFailingLuhnIsRescanned() {
		// Only the last digit differs from the good card, 0 instead of 3, so the number fails the
		// Luhn check and two frames open the rescan dialog.
		byte[] frame = cardFrame("4970 1012 3456 7890 12/" + YEAR);
		playFrame(camera, frame);
		playFrame(camera, frame);
		AlertDialog dialog = assertDialog("Error", "Card couldn't be recognized", "Rescan");

		// Rescanning clears the number and the bitmap in view 9 and restarts the preview.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ScanPayActivity.getCreditCard(scan).getNumber());
		assertNull(((BitmapDrawable) ((ImageView) scan.findViewById(9)).getDrawable()).getBitmap());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void unreachableServiceFailsTheConnection() throws Exception {
		// Port 0 asks for a free port; the socket closes when the try block ends, so nothing
		// listens on that port when the frames are played.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("cardreader.url", "https://127.0.0.1:" + closed.getLocalPort() + "/read");
		}
		byte[] frame = cardFrame("4970 1012 3456 7893 12/" + YEAR);
		playFrame(camera, frame);
		playFrame(camera, frame);
		assertDialog("Error", "An internet connexion is required for scan", "Ok");
	}

	/**
	 * Reads the latest dialog shown, so it must be called right after the frames that should open
	 * it and before any other dialog appears.
	 */
	private static AlertDialog assertDialog(String title, String message, String button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return dialog;
	}
}

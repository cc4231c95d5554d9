/*
 * Runs the library inside Robolectric as a merchant app would, prints what each step shows, and
 * provides host helpers shared with the other tests. run starts a local ReadingService and points
 * the cardreader.url property at it, then builds the scan intent from system properties and starts
 * ScanPayActivity for result. It feeds camera frames that carry the card text until a number is
 * read or six frames have played. It then reports any error dialog, taps its button to go back to
 * scanning, reports which activity the scan screen opened, and stops the service in finally.
 */
package scanpay.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cardreader.ReadingService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scanpay.it.config.ScanPay;
import scanpay.it.model.SPOrder;
import unnamed.CameraPreview;

/**
 * The start: runs the library as a merchant app would, with Robolectric as the host and the
 * camera. Its host helpers serve the tests too.
 *   mvn -q test -Dtest=ScanPayExample -Dcard="4970 1012 3456 7893 12/28"
 * Other settings: -Dmode=scan|payement -Dtoken=... -Damount=... -Ddescription=... -Dconfirmation_view=true
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPayExample {

	@Test
	public void run() throws Exception {
		ReadingService service = new ReadingService();
		// Set before the scan screen starts, so the service URL is in place before any request can
		// be sent.
		System.setProperty("cardreader.url", service.url());
		try {
			String mode = System.getProperty("mode", ScanPay.SCANPAY_MODE_SCAN);
			Intent intent = new Intent()
				.putExtra(ScanPay.EXTRA_MODE, mode)
				.putExtra(ScanPay.EXTRA_TOKEN, System.getProperty("token", "merchant-token"))
				.putExtra(ScanPay.EXTRA_USE_CUSTOM_CONFIRMATION_VIEW, Boolean.getBoolean("confirmation_view"));
			// An order is added only in payment mode, defaulting to "Order" at 10.0.
			if (mode.equals(ScanPay.SCANPAY_MODE_PAYEMENT)) {
				intent.putExtra(ScanPay.EXTRA_ORDER, new SPOrder(System.getProperty("description", "Order"),
					Double.valueOf(System.getProperty("amount", "10.0"))));
			}
			ScanPayActivity scan = (ScanPayActivity) startForResult(intent);
			System.out.println("scan screen: camera preview, hint \"" + ((TextView) scan.findViewById(12)).getText()
				+ "\", button \"" + manualButton(scan).getText() + "\"");

			Camera camera = camera(scan);
			// The default card string is used when -Dcard is not given.
			byte[] frame = cardFrame(System.getProperty("card", "4970 1012 3456 7893 12/28"));
			playFrame(camera, frame);
			System.out.println("bars: top " + barColour(scan, 13) + ", left " + barColour(scan, 14)
				+ ", bottom " + barColour(scan, 15) + ", right " + barColour(scan, 16));
			// Up to five more frames, six in all, stopping as soon as a number has been read.
			for (int i = 0; i < 5 && ScanPayActivity.getCreditCard(scan).getNumber().isEmpty(); i++) {
				playFrame(camera, frame);
			}
			System.out.println("card read: " + ScanPayActivity.getCreditCard(scan).formatCardNumber()
				+ ", expiry " + ScanPayActivity.getCreditCard(scan).month + "/" + ScanPayActivity.getCreditCard(scan).year);

			// The most recent dialog, or null when none was shown.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
					+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Runs the main looper so the dialog's click work takes effect before the state is
				// read.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("back to scanning: hint shown " + (scan.findViewById(12).getVisibility() == View.VISIBLE)
					+ ", camera previewing " + shadowOf(camera).isPreviewing());
			}
			Activity form = started(scan);
			if (form != null) {
				System.out.println("opened: " + form.getClass().getSimpleName());
			}
		} finally {
			service.stop();
		}
	}

	/** The merchant's activity starts the scan screen for result; the host starts it. */
	public static Activity startForResult(Intent extras) {
		// AsyncTask work runs inline, so background steps finish before the call that started them
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A plain Activity plays the merchant app.
		Activity merchant = Robolectric.setupActivity(Activity.class);
		merchant.startActivityForResult(new Intent(merchant, ScanPayActivity.class).putExtras(extras),
			ScanPay.RESULT_SCANPAY_ACTIVITY);
		return started(merchant);
	}

	/** The activity that `from` started for result, started by the host; null when none. */
	public static Activity started(Activity from) {
		// Each call takes the next recorded start from the queue, so a second call for the same
		// start gives null.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new activity through create, start and resume, so its views exist
			// on return.
			return Robolectric.buildActivity(type, next.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the finished `child`'s result back to `parent`, as Android does. */
	public static void returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		// The child's own intent is passed so the parent can match the result to its request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	public static Camera camera(ScanPayActivity scan) {
		return ((CameraPreview) scan.findViewById(8)).getCamera();
	}

	/**
	 * An NV21 frame of a light card filling the view; the engine stand-in reads `print` from the
	 * start of its luminance plane.
	 */
	public static byte[] cardFrame(String print) {
		// NV21 is a 640 x 480 luminance plane plus half as much chroma: 307200 * 3 / 2 = 460800
		// bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 0xF0 is a light value everywhere, chroma included.
		Arrays.fill(frame, (byte) 0xF0);
		byte[] text = print.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, frame, 0, text.length);
		// A zero byte ends the text.
		frame[text.length] = 0;
		return frame;
	}

	/** The camera ends a pending focus, hands in one frame, then the main thread runs for a second. */
	public static void playFrame(Camera camera, byte[] frame) {
		ShadowCamera shadow = shadowOf(camera);
		// A pending autofocus is completed as successful before the frame is delivered.
		if (shadow.hasRequestedAutoFocus()) {
			shadow.invokeAutoFocusCallback(true, camera);
		}
		shadow.invokePreviewCallback(frame);
		// Advancing the main looper by a second also runs work posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static String barColour(Activity activity, int id) {
		// Masks off alpha, so 0xFF00FF00 prints as "#00ff00".
		return String.format("#%06x", ((ColorDrawable) activity.findViewById(id).getBackground()).getColor() & 0xFFFFFF);
	}

	/** The scan screen's "manual entry" button: the only child of the frame's last layout. */
	public static Button manualButton(ScanPayActivity scan) {
		ViewGroup frame = (ViewGroup) scan.findViewById(18);
		// Assumes the frame's last child is a layout whose first child is the button.
		return (Button) ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
	}
}

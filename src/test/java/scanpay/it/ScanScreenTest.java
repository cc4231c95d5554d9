/*
 * Robolectric tests of the scan screen, both started through startScan in scan mode with no token.
 * One sets the camera's flash modes first, then clicks the view with id 6 twice, checking the
 * camera's flash mode and the button's background bitmap after each click. The other passes an
 * angle of 90 to the activity's orientation tracker, checks the rotation, its flags and that views
 * 13 to 16 hide, then plays a card frame with empty text and checks that views 33 to 36 show in
 * orange.
 */
package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static scanpay.it.ScanPayExample.barColour;
import static scanpay.it.ScanPayExample.camera;
import static scanpay.it.ScanPayExample.cardFrame;
import static scanpay.it.ScanPayExample.playFrame;
import static scanpay.it.ScanPayExample.startForResult;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scanpay.it.config.ScanPay;
import unnamed.BitmapLoader;
import unnamed.OrientationTracker;
import unnamed.ScreenRotation;

/** The scan screen's flash button and its turning with the phone. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

	@Test
	public void flashButtonSwitchesTheTorch() {
		// Off and torch are made the only supported modes, with off as the starting one, all
		// before the screen starts, so each click below must move between exactly these two.
		Camera.Parameters params = Camera.open().getParameters();
		shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		ScanPayActivity scan = startScan();
		View flash = scan.findViewById(6);

		// The first click turns the torch on and shows the selected image; the second turns it off
		// and brings back the plain one, so the two halves must run in this order.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
		assertSameImage("flash_button_selected", flash);
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
		assertSameImage("flash_button", flash);
	}

	@Test
	public void turningThePhoneSwapsTheBars() {
		ScanPayActivity scan = startScan();
		OrientationTracker tracker = scan.getOrientationTracker();

		// An angle of 90 must give ScreenRotation.Right; the flags are compared as one whole
		// value.
		tracker.onOrientationChanged(90);
		assertEquals(ScreenRotation.Right, tracker.getRotation());
		assertEquals(0xC0, tracker.getRotationFlags());
		for (int id = 13; id <= 16; id++) {
			assertEquals(View.INVISIBLE, scan.findViewById(id).getVisibility());
		}
		// Even a frame whose card text is empty shows the turned bars 33 to 36, each in the same
		// orange the upright bars take in ScanTest.
		playFrame(camera(scan), cardFrame(""));
		for (int id = 33; id <= 36; id++) {
			assertEquals(View.VISIBLE, scan.findViewById(id).getVisibility());
			assertEquals("#ff8c00", barColour(scan, id));
		}
	}

	private static ScanPayActivity startScan() {
		return (ScanPayActivity) startForResult(new Intent().putExtra(ScanPay.EXTRA_MODE, ScanPay.SCANPAY_MODE_SCAN));
	}

	/**
	 * Compares pixels with Bitmap.sameAs against the image BitmapLoader loads under that name; a
	 * background that is not a BitmapDrawable fails with a ClassCastException rather than an
	 * assertion error.
	 */
	private static void assertSameImage(String name, View view) {
		Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
		assertEquals(true, shown.sameAs(BitmapLoader.load(name)));
	}
}

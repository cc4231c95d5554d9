/*
 * Robolectric tests that drive manual entry end to end. Each test starts the scan screen through
 * the host helpers, clicks the manual button to open the form, types into fields by id, and checks
 * formatting, text colours and the Confirmation button's "enable" or "disable" tag. handBack
 * passes the form's result to the scan screen and reads the card from the result the scan screen
 * sets for the merchant activity. The payment tests check which page follows Confirmation
 * depending on the confirmation-view extra.
 */
package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static scanpay.it.ScanPayExample.manualButton;
import static scanpay.it.ScanPayExample.returnResult;
import static scanpay.it.ScanPayExample.startForResult;
import static scanpay.it.ScanPayExample.started;
import static scanpay.it.ScanTest.YEAR;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scanpay.it.config.ScanPay;
import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;

/** The validation form opened from the scan screen's manual entry. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	@Test
	public void manualEntryReturnsTheTypedCard() {
		ScanPayActivity scan = startScan(ScanPay.SCANPAY_MODE_SCAN, false);
		Activity form = openManualForm(scan);
		// Id 24 is the confirmation button; its tag tells whether it is enabled.
		TextView confirm = form.findViewById(24);

		type(form, 28, "4970101234567893");
		// A 16-digit Visa number is grouped 4-4-4-4 while typing, and the stored number keeps no
		// spaces.
		assertEquals("4970 1012 3456 7893", text(form, 28));
		// A complete valid number turns green.
		assertEquals(Color.parseColor("#0db800"), ((EditText) form.findViewById(28)).getCurrentTextColor());
		type(form, 25, "12");
		type(form, 26, YEAR);
		// Two CVC digits are one short of complete.
		type(form, 27, "12");
		// an incomplete field keeps Confirmation disabled
		assertEquals("disable", confirm.getTag());
		confirm.performClick();
		// Clicking while disabled leaves the form open.
		assertFalse(form.isFinishing());

		type(form, 27, "3");
		assertEquals("enable", confirm.getTag());
		confirm.performClick();
		SPCreditCard card = handBack(form, scan);
		assertEquals("4970101234567893", card.getNumber());
		assertEquals("12", card.month);
		assertEquals(YEAR, card.year);
		// The CVC ends up in pictogram.
		assertEquals("123", card.pictogram);
	}

	@Test
	public void fieldRules() {
		Activity form = openManualForm(startScan(ScanPay.SCANPAY_MODE_SCAN, false));
		int red = Color.parseColor("#971f1f");

		// American Express: 4-6-5 and a 4 digit code
		type(form, 28, "378282246310005");
		// A 15-digit American Express number is grouped 4-6-5.
		assertEquals("3782 822463 10005", text(form, 28));
		type(form, 27, "1234");
		assertEquals("1234", text(form, 27));

		// Month 13 is out of range and turns red.
		type(form, 25, "13");
		assertEquals(red, ((EditText) form.findViewById(25)).getCurrentTextColor());
		// A year four past YEAR is zero-padded to two digits and is also rejected in red.
		type(form, 26, String.format("%02d", (Integer.parseInt(YEAR) + 4) % 100));
		assertEquals(red, ((EditText) form.findViewById(26)).getCurrentTextColor());

		// a number failing Luhn
		((EditText) form.findViewById(28)).setText("");
		// Same as the valid number except for the last digit, 0 instead of 3, so the Luhn check
		// fails.
		type(form, 28, "4970101234567890");
		assertEquals(red, ((EditText) form.findViewById(28)).getCurrentTextColor());
		assertEquals("disable", form.findViewById(24).getTag());
	}

	@Test
	public void payementModeGoesThroughThePaymentPage() {
		ScanPayActivity scan = startScan(ScanPay.SCANPAY_MODE_PAYEMENT, false);
		Activity form = openManualForm(scan);
		fillValidCard(form);
		form.findViewById(24).performClick();

		Activity payment = started(form);
		assertTrue(payment instanceof SPPaymentActivity);
		// The payment page is the parent of view 31; its first child holds the description and its
		// second child starts with the price.
		ViewGroup page = (ViewGroup) payment.findViewById(31).getParent();
		assertEquals("Two tickets", ((TextView) page.getChildAt(0)).getText().toString());
		TextView price = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		// startsWith lets the price text carry anything after the amount.
		assertTrue(price.getText().toString().startsWith("Price to pay 25.5"));
		// Only the last four digits are shown.
		assertEquals("**** **** **** 7893", text(payment, 30));
		assertTrue(((ImageView) payment.findViewById(32)).getDrawable() instanceof BitmapDrawable);

		payment.findViewById(31).performClick();
		returnResult(payment, form);
		assertEquals("4970101234567893", handBack(form, scan).getNumber());
	}

	@Test
	public void confirmationViewLeavesThePaymentPageOut() {
		ScanPayActivity scan = startScan(ScanPay.SCANPAY_MODE_PAYEMENT, true);
		Activity form = openManualForm(scan);
		fillValidCard(form);
		form.findViewById(24).performClick();

		// The form starts nothing further and finishes straight away.
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals("4970101234567893", handBack(form, scan).getNumber());
	}

	/**
	 * Every scan starts with the same token and a 25.5 order, whatever the mode.
	 */
	private static ScanPayActivity startScan(String mode, boolean confirmationView) {
		return (ScanPayActivity) startForResult(new Intent()
			.putExtra(ScanPay.EXTRA_MODE, mode)
			.putExtra(ScanPay.EXTRA_TOKEN, "merchant-token")
			.putExtra(ScanPay.EXTRA_ORDER, new SPOrder("Two tickets", 25.5))
			.putExtra(ScanPay.EXTRA_USE_CUSTOM_CONFIRMATION_VIEW, confirmationView));
	}

	private static Activity openManualForm(ScanPayActivity scan) {
		manualButton(scan).performClick();
		return started(scan);
	}

	private static void fillValidCard(Activity form) {
		type(form, 28, "4970101234567893");
		type(form, 25, "12");
		type(form, 26, YEAR);
		type(form, 27, "123");
	}

	/** The form hands its card back to the scan screen, which hands it to the merchant's app. */
	private static SPCreditCard handBack(Activity form, ScanPayActivity scan) {
		// The form has to be finishing before its result can be handed back.
		assertTrue(form.isFinishing());
		returnResult(form, scan);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		return shadowOf(scan).getResultIntent().getParcelableExtra(ScanPay.EXTRA_CREDITCARD);
	}

	/** Types key by key, as a user does. */
	private static void type(Activity form, int id, String keys) {
		// append keeps the field's text, so the field's input handling runs once per character.
		EditText field = form.findViewById(id);
		for (char key : keys.toCharArray()) {
			field.append(String.valueOf(key));
		}
	}

	private static String text(Activity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}
}

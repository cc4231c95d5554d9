/*
 * Tests of the card and order models on their own. The card helper sets only the number and leaves
 * every other field at its default; the tests then check the type found from the number, the
 * masked and grouped forms, the Luhn and length checks, and that a card and an order survive being
 * written to a Parcel and read back through their CREATOR.
 */
package scanpay.it.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CardType;

/** The models a caller gets. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void typeMaskAndGrouping() {
		SPCreditCard card = card("4970 1012 3456 7893");
		assertEquals(CardType.VISA, card.getType());
		assertEquals("4970101234567893", card.getNumber());
		assertEquals("**** **** **** 7893", card.getHiddenNumbersCard());
		assertEquals("4970 1012 3456 7893", card.formatCardNumber());
		assertEquals("visa", card.getImageTypeName());

		// A 15-digit American Express number is grouped 4, 6 and 5, and the mask keeps that
		// grouping with the last five digits shown.
		card = card("378282246310005");
		assertEquals(CardType.AMERICAN_EXPRESS, card.getType());
		assertEquals("**** ****** 10005", card.getHiddenNumbersCard());
		assertEquals("3782 822463 10005", card.formatCardNumber());

		assertEquals(CardType.MASTERCARD, card("5555555555554444").getType());
		// A number starting 6011 gives UNKNOWN and no image name.
		card = card("6011111111111117");
		assertEquals(CardType.UNKNOWN, card.getType());
		assertNull(card.getImageTypeName());
		// an empty number keeps the type
		card.setNumber("");
		assertEquals(CardType.UNKNOWN, card.getType());
		assertEquals("", card.getHiddenNumbersCard());
	}

	@Test
	public void luhnAndLengthRules() {
		assertTrue(card("4970101234567893").hasValidNumbers());
		assertTrue(card("378282246310005").hasValidNumbers());
		// The refused inputs are the good VISA number with its check digit changed, the same
		// number one digit short, the good American Express number with a 0 appended, and a masked
		// number containing stars and spaces.
		assertFalse(card("4970101234567890").hasValidNumbers());
		assertFalse(card("497010123456789").hasValidNumbers());
		assertFalse(card("3782822463100050").hasValidNumbers());
		assertFalse(card("**** **** **** 7893").hasValidNumbers());
	}

	@Test
	public void parcelRoundTrip() {
		SPCreditCard card = card("378282246310005");
		card.month = "12";
		card.year = "30";
		card.pictogram = "1234";
		SPCreditCard back = roundTrip(card, SPCreditCard.CREATOR);
		assertEquals("378282246310005", back.getNumber());
		assertEquals(CardType.AMERICAN_EXPRESS, back.getType());
		assertEquals("12", back.month);
		assertEquals("30", back.year);
		assertEquals("1234", back.pictogram);

		SPOrder order = roundTrip(new SPOrder("Two tickets", 25.5), SPOrder.CREATOR);
		assertEquals("Two tickets", order.description);
		assertEquals(25.5, order.amount, 0);
	}

	private static SPCreditCard card(String number) {
		SPCreditCard card = new SPCreditCard();
		card.setNumber(number);
		return card;
	}

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(Parcelable value, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return (T) creator.createFromParcel(parcel);
	}
}

/*
 * Holds one card's number, derived brand, expiry month and year, pictogram, owner name and an
 * optional image, and carries them between components as a Parcelable. setNumber is the only
 * method that changes the number and the brand, and it sets both together. The brand then drives
 * masking, digit grouping, the expected length in the validity check, and the image name.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR uses
 * CreditCardCreator to rebuild instances.
 */
package scanpay.it.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CardType;
import unnamed.CreditCardCreator;

public class SPCreditCard implements Parcelable {

    /**
     * Flags passed to writeParcelable for the image. The flags parameter of writeToParcel is not
     * used.
     */
    private static int parcelWriteFlags = 1;

    /**
     * Stored without spaces, because setNumber strips them before assigning.
     */
    private String cardNumber;

    private CardType cardType;

    public String month;
    public String year;
    public String pictogram;
    public String ownername;

    public Bitmap image;
    public static final Parcelable.Creator CREATOR = new CreditCardCreator();

    /**
     * With an empty number and UNKNOWN brand, getHiddenNumbersCard and formatCardNumber return ""
     * and hasValidNumbers returns false until setNumber is called.
     */
    public SPCreditCard() {
        cardNumber = new String();
        cardType = CardType.UNKNOWN;
        month = new String("");
        year = new String("");
        pictogram = new String("");
        ownername  = new String("");
        image = null;
    }

    public SPCreditCard(Parcel parcel) {
        cardNumber = parcel.readString();
        // Uses the int written by cardType.getCode() as an index into CardType.values(); every
        // read follows writeToParcel's order exactly.
        cardType = CardType.values()[parcel.readInt()];
        month = parcel.readString();
        year = parcel.readString();
        pictogram = parcel.readString();
        ownername  = parcel.readString();
        image = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    public void setNumber(String newCardNumber){
        
        // The brand comes from the first character before spaces are removed, so a leading space
        // gives UNKNOWN, and an empty string leaves the previous brand in place. For example,
        // "4111 1111 1111 1111" sets VISA and stores "4111111111111111".
        if (newCardNumber.length() > 0) {
            switch (newCardNumber.charAt(0)) {
                case '4':
                    cardType = CardType.VISA;
                    break;
                case '5':
                    cardType = CardType.MASTERCARD;
                    break;
                case '3':
                    cardType = CardType.AMERICAN_EXPRESS;
                    break;
                default:
                    cardType = CardType.UNKNOWN;
                    break;
            }
        }
        
        cardNumber = newCardNumber.replaceAll(" ", "");
    }

    public String getNumber() {
            return cardNumber;
    }

    public CardType getType() {
            return cardType;
    }
    
    /**
     * Returns null for UNKNOWN, so callers must handle a missing image name.
     */
    public String getImageTypeName() {
        String imageName = null;
        switch (cardType) {
            case VISA:
                imageName = "visa";
                break;
            case MASTERCARD:
                imageName = "mastercard";
                break;
            case AMERICAN_EXPRESS:
                imageName = "amex";
                break;
            default:
                break;
        }
        return imageName;
    }

    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(cardNumber);
            parcel.writeInt(cardType.getCode());
            parcel.writeString(month);
            parcel.writeString(year);
            parcel.writeString(pictogram);
            parcel.writeString(ownername);
            parcel.writeParcelable(image, SPCreditCard.parcelWriteFlags);
    }
    
    /**
     * Shows only the last four digits, or the last five for American Express; "4111111111111111"
     * gives "**** **** **** 1111" and "378282246310005" gives "**** ****** 10005".
     */
    public String getHiddenNumbersCard() {
        String str = "**** **** **** ";
        int nDigits = 4;
        if (this.cardType == CardType.AMERICAN_EXPRESS) {
            str = "**** ****** ";
            nDigits = 5;
        }
        int len = cardNumber.length();
        // A number shorter than the digits to show yields "" rather than throwing from substring.
        if (cardNumber.length() < nDigits) { return ""; }
        str += cardNumber.substring(len - nDigits, len);
        return str;
    }
    
    /**
     * American Express numbers are grouped 4-6-5, so "378282246310005" becomes "3782 822463
     * 10005"; all other numbers get a space before every fourth digit after the first.
     */
    public String formatCardNumber() {
        String str = new String();
       
        if (this.cardType == CardType.AMERICAN_EXPRESS) {
            for (int i = 0; i < cardNumber.length(); i++) {
                if (i == 4 || i == 10) {
                    str += " ";
                }
                str += cardNumber.charAt(i);
            }
            return str;
        }
        
        for (int i = 0; i < cardNumber.length(); i++) {
            if (i != 0 && i % 4 == 0) {
                str += " ";
            }
            str += cardNumber.charAt(i);
        }
        return str;
    }
    
    /**
     * Checks in order: rejects a masked number containing '*', then requires 15 digits for
     * American Express and 16 for any other brand, and finally applies the Luhn sum.
     */
    public Boolean hasValidNumbers() {
        if (cardNumber.contains("*")) {return false;}
        if (this.cardType == CardType.AMERICAN_EXPRESS && cardNumber.length() != 15) {return false;}
        if (this.cardType != CardType.AMERICAN_EXPRESS && cardNumber.length() != 16) {return false;}
        
        // Luhn checksum
        int sum = 0, digit = 0, addend = 0;
        
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            digit = cardNumber.charAt(i) - '0';
            addend = 0;
            // Counting from the right starting at 1, digits at even positions are doubled, and 9
            // is subtracted when the result exceeds 9. For "4111111111111111", the eight odd
            // positions add 8, the seven doubled ones add 14 and the leading 4 adds 8, for a total
            // of 30, which is valid.
            if ((cardNumber.length() - i) % 2 == 0) {
                addend = digit * 2;
                if (addend > 9) {
                    addend = addend - 9;
                }
            } else {
                addend = digit;
            }
            sum += addend;
        }
        return sum % 10 == 0;
    }
}

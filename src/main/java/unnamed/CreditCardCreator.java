/*
 * Rebuilds SPCreditCard objects from a Parcel and allocates SPCreditCard arrays for Android's
 * Parcelable mechanism.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import scanpay.it.model.SPCreditCard;

/**
 * The Parcelable Creator
 */
public final class CreditCardCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new SPCreditCard(parcel);
    }

    public final Object[] newArray(int i) {
        return new SPCreditCard[i];
    }
}

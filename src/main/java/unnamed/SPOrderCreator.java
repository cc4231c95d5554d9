/*
 * Rebuilds SPOrder objects through its Parcel constructor for SPOrder.CREATOR, and newArray
 * creates typed SPOrder arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;

import scanpay.it.model.SPOrder;

public final class SPOrderCreator implements android.os.Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new SPOrder(parcel);
    }
    
    public final Object[] newArray(int i) {
        return new SPOrder[i];
    }
}

/*
 * Holds an amount and a description and carries them through a Parcel; the Parcel constructor
 * reads the amount and then the description, which is the same order writeToParcel writes them.
 */
package scanpay.it.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SPOrderCreator;

public class SPOrder implements Parcelable {
    
    public Double amount;
    public String description;
    public static final Parcelable.Creator CREATOR = new SPOrderCreator();
    
    public SPOrder(String desc, Double amnt) {
        description = desc;
        amount = amnt;
    }
    
    public SPOrder(Parcel parcel) {
        amount = parcel.readDouble();
        description = parcel.readString();
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Unboxes amount, so the write order must stay amount first to match the Parcel
        // constructor.
        parcel.writeDouble(amount);
        parcel.writeString(description);
    }
}

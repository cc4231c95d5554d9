/*
 * UNKNOWN has code 0 and AMERICAN_EXPRESS has code 3, so reordering the constants changes every
 * code.
 */
package unnamed;

/**
 * Card brands. getCode() is the ordinal, which SPCreditCard writes to and reads from a Parcel.
 */
public enum CardType {
    UNKNOWN,
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS;

    public final int getCode() { return ordinal(); }
}

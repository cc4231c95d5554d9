/*
 * NOT_FOCUS stands for no field holding the focus.
 */
package unnamed;

/**
 * The form field that holds the focus.
 */
public enum FocusField {
    NOT_FOCUS,
    MANUAL,
    MONTH,
    YEAR,
    SECURITY_CODE,
}

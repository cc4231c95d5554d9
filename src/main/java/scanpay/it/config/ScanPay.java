/*
 * Shared constants: an int result code, the two mode values, the key strings for the card, mode,
 * token, order and confirmation-view extras, and the SDK version string.
 */
package scanpay.it.config;

public class ScanPay {
    public static final int RESULT_SCANPAY_ACTIVITY = 0;
    public static final String SCANPAY_MODE_PAYEMENT = "payement";
    public static final String SCANPAY_MODE_SCAN = "scan";
    public static final String EXTRA_CREDITCARD = "creditcard";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TOKEN = "sptoken";
    public static final String EXTRA_ORDER = "sporder";
    public static final String EXTRA_USE_CUSTOM_CONFIRMATION_VIEW = "confirmation_view";

    public static final String SCANPAY_SDK_VERSION = "1.0";
};

/*
 * Declares native card-detection methods implemented in the library "ScanPay", which the static
 * initializer loads when the class is first initialized; if the library cannot be found, that load
 * throws UnsatisfiedLinkError.
 */
package scanpay.it.engine;

public class SPNativeEngine {
	static {
		System.loadLibrary("ScanPay");
	}
	
	public static native void initSPCardDectector(int cam_Width, int cam_height, int image_Width, int image_height, float degree, String home);
	public static native char detectCard(byte[] image, int width, int height, char skip);
	public static native void wrapCard();
	public static native boolean scanCard();
	public static native String getCardNumber();
	public static native String getDateNumber();
	public static native void getImageWrap(int[] image);
	public static native void release();
}

/*
 * Holds an API key, a new SPCreditCard, a result listener and a POST HttpRequestTask. The task's
 * URL comes from the cardreader.url system property, with a built-in default, and the task gets
 * this object as its listener. sha1Hex turns a string into the lowercase hex of its SHA-1 digest.
 */
package unnamed;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import scanpay.it.model.SPCreditCard;

public final class ScanRequest {

	public String apiKey;
	public HttpRequestTask request;
	public CardResultListener listener;
	public SPCreditCard card;
	
	public ScanRequest(String apiKey){
		this.apiKey = apiKey;
		this.card = new SPCreditCard();
		this.request = new HttpRequestTask(System.getProperty("cardreader.url", "https://www.cardreader.example/read"), HttpMethod.POST);
		this.request.setListener(this);
	}
	
	public static String sha1Hex(String string){
		MessageDigest mda;
		try {
			mda = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			Log.e("example.cardreader", e.getLocalizedMessage());
			// Returns null when no SHA1 digest is available.
			return null;
		}
		// getBytes uses the platform default charset, so non-ASCII text is hashed in that
		// encoding.
		byte[] data = mda.digest(string.getBytes());
	         
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			String hex = Integer.toHexString(0xFF & data[i]);
			int l = hex.length();
			// A byte below 0x10 gives a single hex digit and is left-padded with 0, for example
			// 0x0A becomes 0a, so each byte adds two characters and the result is 40 long.
			for (int j = l; j < 2; j++) {
				hex = "0" + hex;
			}
			hexString.append(hex);
		}
	         
		return hexString.toString();
	}
	
}

/*
 * Single-method callback that receives one Bitmap through onBitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapListener {
	
	public void onBitmap(Bitmap bitmap);

}

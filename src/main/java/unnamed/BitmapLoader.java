/*
 * For example, load("bg_champs") decodes bg_champs.png from the unnamed package's resources.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image shipped inside the library's jar, next to this class, by its name without ".png".
 */
public final class BitmapLoader {

	public static Bitmap load(String name) {
		return BitmapFactory.decodeStream(BitmapLoader.class.getResourceAsStream(name + ".png"));
	}

}

/*
 * Package-private fields with defaults: no loading or failed image, and ARGB_8888 decoding, until
 * a caller changes them.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A BitmapLoader's display settings: the loading and failed image resources (0 for none) and the
 * bitmap config used to decode.
 */
public class DisplayConfig {
	int loadingImage = 0;
	int failedImage = 0;
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}

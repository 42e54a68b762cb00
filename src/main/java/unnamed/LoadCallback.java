/*
 * A base callback with three hooks. onLoadCompleted wraps the bitmap in a BitmapDrawable built
 * with the view's resources. onLoadFailed shows the given drawable. onLoading does nothing. Both
 * drawing hooks go through setDrawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Receives BitmapLoader's results on the main thread. The defaults show the bitmap or the failed
 * drawable in the view (an ImageView's image, else the background), so overrides can call super.
 */
public class LoadCallback<T extends View> {

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, DisplayConfig config, LoadSource from) {
		setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
	}

	public void onLoadFailed(T container, String uri, Drawable drawable) {
		setDrawable(container, drawable);
	}

	public void onLoading(T container, String uri, DisplayConfig config, long total, long current) {
	}

	/**
	 * An ImageView gets the drawable as its image; any other view gets it as its background.
	 * Passing null clears whatever was shown either way.
	 */
	static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}

/*
 * Inflates a row once, tags the row with its holder, and hands that holder back when the list
 * recycles the row. getView caches each child lookup in a SparseArray, and the setters return this
 * so calls can chain.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belleno.activity.SelectImagesActivity;

/**
 * Holds a CommonAdapter row and the views found in it, kept as the row's tag so a recycled row
 * reuses them.
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds the holder of a recycled row, so no other code may replace this
		// row's tag.
		convertView.setTag(this);
	}

	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Assumes convertView was made here with the same layoutId; a row with a different tag
		// throws ClassCastException.
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id caches null, and because get then returns null again, the next call
			// searches once more.
			views.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/**
	 * Loads the picture file at path through SelectImagesActivity's loader.
	 */
	public ViewHolder setImagePath(int viewId, String path) {
		// Uses the static loader on SelectImagesActivity, so that field must be set before any row
		// binds a path.
		SelectImagesActivity.imageLoader.display((ImageView) getView(viewId), path, null);
		return this;
	}
}

/*
 * Takes a caller-built ListView as its content and fills it with one row per folder through
 * CommonAdapter. When a row is tapped, the folder at that position goes to whatever listener is
 * set at that moment. The window is focusable, has a transparent background and accepts outside
 * touches, so a tap outside dismisses it.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Popup listing picture folders (cover, name, count) in its content view, a ListView; a tap on one
 * tells the listener.
 */
public class FolderPopupWindow extends android.widget.PopupWindow {

	public interface OnFolderSelectedListener {
		void onFolderSelected(ImageFolder folder);
	}

	private OnFolderSelectedListener listener;

	public FolderPopupWindow(int width, int height, final List<ImageFolder> folders, View contentView) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// The cast throws ClassCastException unless contentView is a ListView.
		ListView listView = (ListView) contentView;
		listView.setAdapter(new CommonAdapter<ImageFolder>(contentView.getContext(), folders, R.layout.item_image_folder) {
			@Override
			public void convert(ViewHolder helper, ImageFolder item) {
				// The placeholder is set before the path loads, so a recycled row does not keep
				// showing another folder's cover in the meantime.
				helper.setImageResource(R.id.iv_folder_cover, R.drawable.image_placeholder);
				helper.setImagePath(R.id.iv_folder_cover, item.getFirstImagePath());
				((TextView) helper.getView(R.id.tv_folder_item_name)).setText(item.getName());
				((TextView) helper.getView(R.id.tv_folder_item_count)).setText(item.getCount() + "张");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The listener is read at tap time, so it may be set after construction; with
					// none set, taps do nothing.
					listener.onFolderSelected(folders.get(position));
				}
			}
		});
	}

	public void setOnFolderSelectedListener(OnFolderSelectedListener listener) {
		this.listener = listener;
	}
}

/*
 * Backs a list widget with a caller-owned List. Count, item and id come straight from that list.
 * Each row goes through ViewHolder.get, so a recycled row keeps its holder, and then through the
 * subclass's convert to be filled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List of T, each row inflated from one layout and filled by convert through
 * its ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * The reference is kept as passed, not copied, so the owner must call notifyDataSetChanged
	 * after changing the list for the widget to see it.
	 */
	protected List<T> datas;
	protected int itemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.context = context;
		this.datas = datas;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed ahead of
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId);
		// convert must set every view it touches, because a recycled row still shows the previous
		// item's values.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}

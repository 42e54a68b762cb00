/*
 * A vertical wheel picker that draws a list of strings around a centred selected item. Text
 * shrinks and fades with its distance from the centre. Dragging does not move an index through the
 * list; it rotates the list itself, so the selected item stays at selectedIndex, near the middle.
 * When the finger lifts, a Timer posts ticks to a Handler every 10 ms, and each tick eases
 * scrollOffset back to zero before reporting the selection through OnSelectListener. The touch
 * handlers and the Handler share scrollOffset, dataList and scrollTask. The view draws only after
 * onMeasure has set its size, and only when the list is not empty.
 */
package com.lz.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View
{
	public static final String TAG = "PickerView";

	public static interface OnSelectListener
	{

		void onSelect(String text);
	}

	private float maxTextSize = 30;
	private float minTextSize = 15;
	private float maxAlpha = 255;
	private float minAlpha = 100;

	/**
	 * Points at the centred entry; setData and setSelected keep it at or near size/2 while the
	 * list content rotates around it.
	 */
	private int selectedIndex;
	private List<String> dataList;
	private Paint paint;
	/**
	 * Vertical drag distance in pixels since the last rotation; it shifts every drawn item and is
	 * eased back to zero after release.
	 */
	private float scrollOffset = 0;
	private int viewWidth;
	private int viewHeight;
	private boolean isMeasured = false;
	private OnSelectListener selectListener;
	private Timer timer;
	private ScrollTask scrollTask;
	private float lastTouchY;

	/**
	 * Distance between item centres, in multiples of minTextSize.
	 */
	public static final float ITEM_SPACING = 2.3f; // 间隔
	public static final float SCROLL_STEP = 2;


	public PickerView(Context context)
	{
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		selectListener = listener;
	}

	private void notifySelected()
	{
		if (selectListener != null)
			selectListener.onSelect(dataList.get(selectedIndex));
	}

	public void setData(List<String> datas)
	{
		this.dataList = datas;
		// The list is kept by reference and rotated in place later, so the caller's list changes
		// order too. With 5 items the centre is index 2; an empty list gives 0, and onDraw then
		// skips drawing.
		selectedIndex = datas.size() / 2;
		invalidate();
	}

	public void setSelected(int selected)
	{
		selectedIndex = selected;
		// Rotates the list until the chosen item sits at size/2. With 5 items and index 4, k is
		// -2: two upward shifts turn [a,b,c,d,e] into [c,d,e,a,b], and index 2 now holds e.
		int k = dataList.size() / 2 - selectedIndex;
		if (k < 0)
		{
			for (int i = 0; i < -k; i++)
			{
				shiftListUp();
				selectedIndex--;
			}
		}
		else if (k > 0)
		{
			for (int i = 0; i < k; i++)
			{
				shiftListDown();
				selectedIndex++;
			}
		}
		invalidate();
	}

	public void setSelected(String mSelectItem)
	{
		for (int i = 0; i < dataList.size(); i++)
		{
			if (dataList.get(i).equals(mSelectItem))
			{
				setSelected(i);
				break;
			}
		}
	}

	private void shiftListUp()
	{
		String tmp = dataList.get(0);
		dataList.remove(0);
		dataList.add(tmp);
	}

	private void shiftListDown()
	{
		String tmp = dataList.get(dataList.size() - 1);
		dataList.remove(dataList.size() - 1);
		dataList.add(0, tmp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();

		// Sizes follow the view height. With a height of 200, text ranges from 25 to 50 and items
		// are spaced 2.3*25 = 57.5 px apart.
		maxTextSize = viewHeight / 4f;
		minTextSize = maxTextSize / 2f;
		isMeasured = true;
		invalidate();
	}

	private void init()
	{
		timer = new Timer();
		dataList = new ArrayList<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isMeasured && !dataList.isEmpty())
		{
			drawItems(canvas);
		}
	}

	private void drawItems(Canvas canvas)
	{
		// The centre item is scaled by how far the drag has moved it from the middle.
		float selectedItemOffset = viewHeight / 4f;
		float scale = calcScale(selectedItemOffset, scrollOffset);
		float size = (maxTextSize - minTextSize) * scale + minTextSize;
		paint.setTextSize(size);
		paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom centres the glyphs on y instead of
		// sitting them on it.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

		canvas.drawText(dataList.get(selectedIndex), x, baseline, paint);
		for (int i = 1; (selectedIndex - i) >= 0; i++)
		{
			drawItem(canvas, i, -1);
		}
		for (int i = 1; (selectedIndex + i) < dataList.size(); i++)
		{
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int offset, int flag)
	{
		// Distance of this item from the centre, including the drag. Because y multiplies by flag
		// again, every item ends up shifted down by scrollOffset, on both sides.
		float itemOffset = ITEM_SPACING * minTextSize * offset + flag * scrollOffset;

		float scale = calcScale(viewHeight / 4f, itemOffset);

		float size = (maxTextSize - minTextSize) * scale + minTextSize;

		paint.setTextSize(size);

		paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

		// y值要算上偏移量
		float y = (float) (viewHeight / 2.0 + flag * itemOffset);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(dataList.get(selectedIndex + flag * offset), (float) (viewWidth / 2.0), baseline, paint);
	}

	private float calcScale(float length, float x)
	{
		// Gives 1 at the centre and falls off as a parabola. With length 50, an offset of 25 gives
		// 0.75, and an offset of 50 or more is clamped to 0, which means the smallest size and
		// alpha 100.
		float scale = (float) (1 - Math.pow(x / length, 2));
		return scale < 0 ? 0 : scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			handleTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			handleTouchUp(event);
			break;
		}
		// Consuming the down event is what makes the view receive the move and up events that
		// follow.
		return true;
	}

	private void handleTouchDown(MotionEvent event)
	{
		// A new touch stops any settle animation that is running, so the finger takes over from
		// the current offset.
		if (scrollTask != null)
		{
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void handleTouchMove(MotionEvent event)
	{
		scrollOffset += (event.getY() - lastTouchY);
		// Once the drag passes half an item spacing (28.75 px when minTextSize is 25), the list
		// rotates one step and the offset drops by a full spacing. The centred item therefore
		// changes while the offset stays within about half a spacing.
		if (scrollOffset > minTextSize * ITEM_SPACING / 2)
		{
			shiftListDown();
			scrollOffset -= minTextSize * ITEM_SPACING;
		}
		else if (scrollOffset < -minTextSize * ITEM_SPACING / 2)
		{
			shiftListUp();
			scrollOffset += minTextSize * ITEM_SPACING;
		}
		lastTouchY = event.getY();
		invalidate();
	}

	private void handleTouchUp(MotionEvent event)
	{
		// A release with no drag ends here, without an animation and without notifying the
		// listener.
		if (Math.abs(scrollOffset) < 0.0001)
		{
			scrollOffset = 0;
			return;
		}
		if (scrollTask != null)
		{
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(handler);
		// Ticks start at once and repeat every 10 ms on the Timer's thread until the Handler
		// cancels the task.
		timer.schedule(scrollTask, 0, 10);
	}

	class ScrollTask extends TimerTask
	{
		Handler handler;
		public ScrollTask(Handler handler)
		{
			this.handler = handler;
		}

		@Override
		public void run() 
		{
			// Hands each tick to the Handler, so scrollOffset and invalidate are touched on the
			// thread the Handler belongs to, not on the Timer thread.
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Created with the view, so it is bound to the looper of the thread that constructs the view.
	 */
	Handler handler = new Handler() 
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Each tick moves the offset 2 px toward zero. Once less than one step remains, the
			// offset snaps to zero, the task stops, and the listener receives the centred item,
			// only once per release.
			if (Math.abs(scrollOffset) < SCROLL_STEP)
			{
				scrollOffset = 0;
				if (scrollTask != null)
				{
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			}
			else
			{
				scrollOffset -= scrollOffset / Math.abs(scrollOffset) * (SCROLL_STEP);
			}
			invalidate();
		}
	};
}

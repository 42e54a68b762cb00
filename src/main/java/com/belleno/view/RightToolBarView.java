/*
 * A vertical letter index drawn beside a ListView. onDraw splits the padded height evenly among
 * the labels and draws each one centered. Touching a row asks the list's adapter, used as a
 * SectionIndexer, for the position of that label's first character and jumps the list there. An
 * optional TextView shows the touched label while the finger is down or moving.
 */
package com.belleno.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import unnamed.HttpLogger;

public class RightToolBarView extends View
{
	// 显示的文本Dialog
	private TextView textDialog = null;

	private ListView listView = null;
	private SectionIndexer sectionIndexer = null;

	// 每一栏的文本高度
	private float itemHeight = 0f;

	// 工具栏文本内容
	private Object[] letters = new Object[] { "热门", "A", "B", "C", "D", "E",
			"F", "G", "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "W", "X", "Y", "Z" };

	private int textColor = Color.WHITE;
	private int textSize = 18;

	public RightToolBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public RightToolBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RightToolBarView(Context context)
	{
		super(context);
	}

	/**
	 * The adapter must implement SectionIndexer or the cast throws. If no adapter is set yet, the
	 * cast gives null and onTouchEvent repeats the lookup on each touch.
	 */
	public void setListView(ListView listView)
	{
		this.listView = listView;
		sectionIndexer = (SectionIndexer) listView.getAdapter();
	}

	public void setTextDialog(TextView textDialog)
	{
		this.textDialog = textDialog;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);

		int eventY = (int) event.getY();
		// Rows start below the top padding. Example: 24 rows of height 20 put y = 65 below the
		// padding in row 3. Before the first onDraw, itemHeight is 0, and the float division gives
		// an infinity (clamped to the first or last row) or NaN (cast to 0).
		int row = (int) ((eventY - getPaddingTop()) / itemHeight);

		if (row >= letters.length)
		{
			row = letters.length - 1;
		} else if (row < 0)
		{
			row = 0;
		}

		if (sectionIndexer == null)
		{
			sectionIndexer = (SectionIndexer) listView.getAdapter();
		}

		// Only the label's first character is passed, widened to an int, as the section. A
		// negative result leaves the list where it is.
		int index = sectionIndexer.getPositionForSection(letters[row]
				.toString().toCharArray()[0]);

		if (textDialog != null)
		{
			// 设置显示框文本、显示隐藏
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE)
			{
				textDialog.setVisibility(View.VISIBLE);
				textDialog.setText(letters[row].toString());
			} else
			{
				textDialog.setVisibility(View.INVISIBLE);
			}
		}

		// 绑定list默认显示项
		if (index >= 0)
		{
			listView.setSelection(index);
		}

		return true;
	}

	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		float widthCenter = getMeasuredWidth() / 2;
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		// This is an int division before the float assignment. Example: 500 px of padded height
		// over 24 labels gives 20, not 20.83, so a few pixels stay unused at the bottom.
		itemHeight = (getMeasuredHeight() - paddingTop - paddingBottom)
				/ letters.length;

		HttpLogger.debug("CODE", "widthCenter=" + widthCenter);

		for (int i = 0; i < letters.length; i++)
		{
			canvas.drawText(letters[i].toString(), widthCenter, (i + 1)
					* itemHeight + paddingTop, paint);
		}
		super.onDraw(canvas);
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the view, so invalidateView
	 * can post a redraw from another thread.
	 */
	private Handler invalidateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			invalidate();
		}
	};

	public void invalidateView()
	{
		invalidateHandler.sendEmptyMessage(0);
	}

	public Object[] getLetters()
	{
		return letters;
	}

	/**
	 * The new array takes effect at the next onDraw, which recomputes itemHeight from its length.
	 * Until then, touches use the old row height.
	 */
	public void setLetter(Object[] letter)
	{
		this.letters = letter;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public int getTextSize()
	{
		return textSize;
	}

	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}
}

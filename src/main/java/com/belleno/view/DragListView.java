/*
 * A ListView that adds a pull-down refresh header, a load-more footer and swipeable rows, with the
 * swipe work handed to a SwipeTouchListener. Construction inflates the header and footer and
 * registers the list as its own scroll listener. readAttributes then configures the swipe
 * listener, unless no front and back view ids can be found, in which case swiping is switched off
 * through the disabled flag. onInterceptTouchEvent decides whether a gesture is a row swipe or a
 * list scroll, while onTouchEvent moves the header through its states by changing its top padding.
 * headerState and footerState keep refresh and load-more from running at the same time, and the
 * caller ends either one with finishRefresh.
 */
package com.belleno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import unnamed.DateUtils;
import unnamed.ResourceIds;

/**
 * Implements OnClickListener so the footer's load-more view can call loadMore, and
 * OnScrollListener so it receives its own scroll events, which it forwards to the swipe listener's
 * scroll listener.
 */
public class DragListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener  {

	public static final String TAG = "SwipeListView";
	public static final boolean DEBUG = false;

	/**
	 * Makes every notify method skip its callback, and is the starting value of
	 * firstVisiblePosition, so no pull can begin before the first onScroll report.
	 */
	public static final int INVALID_POSITION = -1;

	public static final int ACTION_NONE = 0;
	public static final int ACTION_REVEAL = 1;
	public static final int ACTION_DISMISS = 2;
	public static final int ACTION_CHOICE = 3;

	/**
	 * Values of touchMode: MODE_SINGLE sends the gesture to the row swipe listener, and
	 * MODE_MULTIPLE lets the list intercept it as a vertical scroll.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_SINGLE = 1;
	private static final int MODE_MULTIPLE = 2;

	// the header follows the finger at this fraction of the pulled distance
	private static final int PULL_RATIO = 2;

	public static final int DRAG_NONE = 0;
	public static final int DRAG_LEFT = 1;
	public static final int DRAG_RIGHT = 2;
	public static final int DRAG_BOTH = 3;

	/**
	 * Id resource names that are looked up by name when the attributes or constructor arguments do
	 * not supply both the front and back view ids.
	 */
	public static final String FRONT_VIEW_NAME = "swipelist_frontview";
	public static final String BACK_VIEW_NAME = "swipelist_backview";

	/**
	 * These statics are read only while a list is being built, in the initializers, initHeader and
	 * initFooter, so changing them later affects only lists created afterwards.
	 */
	public static int textColor = ResourceIds.color.refresh_text; // header footer text color
	public static int arrowImageRes = ResourceIds.drawable.refresh_arrow;  // header footer arrow image resource
	public static int headerBackgroundColor = 0; // header background color
	public static int screenWidth; // screen width, set by the application

	/**
	 * LV_NORMAL keeps the header hidden by a negative top padding; the other states follow the
	 * pull distance and then the loading phase.
	 */
	private static enum HeaderState{
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
	}

	/**
	 * loadMore starts only from LV_NORMAL, so LV_OVER and LV_LOADING both block further loads.
	 */
	private static enum FooterState{
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	/**
	 * Measured once in initHeader; a top padding of minus this value hides the header completely.
	 */
	private int headerHeight;
	private int headerWidth;
	private boolean expanded = false;

	private ImageView headerArrow;
	/**
	 * Copied from the static default when the list is built; setHeaderState restores it whenever
	 * the header goes back to LV_NORMAL.
	 */
	private int headerArrowRes = arrowImageRes;
	private TextView headerTitle;
	private TextView headerTime;
	private View headerView;
	private View headerDivider;
	private ProgressBar headerProgress;

	private View footerView;
	private View footerLoadMoreView;
	private View footerDivider;

	private boolean footerHidden = false;
	private boolean headerHidden = false;

	private TextView footerMainText;
	private TextView footerSubText;
	private View footerProgress;

	private RefreshListener refreshListener;
	private AbsListView.OnScrollListener scrollListener;
	private int firstVisiblePosition = INVALID_POSITION;
	/**
	 * Compared with the last adapter index in onScrollStateChanged to trigger an automatic load.
	 */
	private int lastVisiblePosition = 0;
	private boolean autoLoadMore = true;
	private boolean autoRefresh = false;

	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Set when a pull is armed at the top of the list; every pull offset is measured from this
	 * point.
	 */
	private int touchStartY;
	private int currentTouchY;
	/**
	 * True from the moment a pull is armed (down or move while the first row is visible) until the
	 * finger lifts or the gesture is cancelled.
	 */
	private boolean touchActive = false;

	private Animation flipUpAnimation;
	private Animation flipDownAnimation;

	private HeaderState headerState = HeaderState.LV_NORMAL;
	private FooterState footerState = FooterState.LV_NORMAL;
	/**
	 * Set when the finger moves back out of the release zone, so that the next LV_PULL_REFRESH
	 * transition plays the flip-down rotation.
	 */
	private boolean headerFlipPending = false;
	/**
	 * When false, onTouchEvent consumes events without passing them to ListView, so the list does
	 * not scroll while the header is pushed back up. onTouchUp restores it.
	 */
	private boolean scrollEnabled = true;

	/**
	 * These start empty and are replaced by loadStrings; any string after a failed lookup stays
	 * empty.
	 */
	private String footerNormalText = "";
	private String headerLoadingText = "";
	private String footerOverText = "";
	private String headerPullText = "";
	private String headerReleaseText = "";
	private String headerTimePrefix = "";

	/**
	 * When true, no SwipeTouchListener is created. setAdapter, onInterceptTouchEvent and the
	 * scroll callbacks check this flag, while the delegating swipe methods require it to be false.
	 */
	private boolean disabled = false;

	private SwipeListViewListener swipeListViewListener;
	private SwipeTouchListener swipeTouchListener;
	/**
	 * Kept so that setAdapter can unregister it from the old adapter before a new one is set.
	 */
	private DataSetObserver adapterObserver;

	private int touchMode = MODE_NONE;
	private int touchSlop;

	/**
	 * Resolved from constructor arguments, from attributes, or by name lookup in readAttributes.
	 */
	int swipeFrontViewId = 0;
	int swipeBackViewId = 0;

	/**
	 * The header and footer are built before readAttributes. With null attributes, the ids fall
	 * back to the name lookup.
	 */
	public DragListView(Context context) {
		super(context, null);
		initViews(context);
		readAttributes(null);
	}

	/**
	 * The ids are stored before readAttributes, so when both are non-zero the name lookup is
	 * skipped.
	 */
	public DragListView(Context context, int swipeBackView, int swipeFrontView) {
		super(context);
		initViews(context);
		swipeFrontViewId = swipeFrontView;
		swipeBackViewId = swipeBackView;
		readAttributes(null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		readAttributes(attrs);
	}

	public String getHeaderPullText() {
		return headerPullText;
	}

	/**
	 * Sets the title shown in the pull state; the new text appears on the next transition into
	 * LV_PULL_REFRESH.
	 */
	public void setList_view_down_move(String list_view_down_move) {
		this.headerPullText = list_view_down_move;
	}

	public String getHeaderReleaseText() {
		return headerReleaseText;
	}

	public void setList_view_load_move(String list_view_load_move) {
		this.headerReleaseText = list_view_load_move;
	}

	/**
	 * Locals hold the defaults used when no attributes are given. An animation time of 0 is not
	 * passed on, so the swipe listener keeps its own default duration.
	 */
	private void readAttributes(AttributeSet attrs) {
		int swipeMode = 1;
		boolean swipeOpenOnLongPress = true;
		boolean swipeCloseAllItemsWhenMoveList = true;
		long swipeAnimationTime = 0;
		float swipeOffsetLeft = 0;
		float swipeOffsetRight = 0;
		int swipeDrawableChecked = 0;
		int swipeDrawableUnchecked = 0;
		int swipeActionLeft = 0;
		int swipeActionRight = 0;

		if (attrs != null) {
			TypedArray styled = getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.DragListView);
			swipeMode = styled.getInt(ResourceIds.styleable.DragListView_swipeMode, 1);
			swipeActionLeft = styled.getInt(ResourceIds.styleable.DragListView_swipeActionLeft, 0);
			swipeActionRight = styled.getInt(ResourceIds.styleable.DragListView_swipeActionRight, 0);
			swipeOffsetLeft = styled.getDimension(ResourceIds.styleable.DragListView_swipeOffsetLeft, 0);
			swipeOffsetRight = styled.getDimension(ResourceIds.styleable.DragListView_swipeOffsetRight, 0);
			swipeOpenOnLongPress = styled.getBoolean(ResourceIds.styleable.DragListView_swipeOpenOnLongPress, true);
			swipeAnimationTime = styled.getInteger(ResourceIds.styleable.DragListView_swipeAnimationTime, 0);
			swipeCloseAllItemsWhenMoveList = styled.getBoolean(ResourceIds.styleable.DragListView_swipeCloseAllItemsWhenMoveList, true);
			swipeDrawableChecked = styled.getResourceId(ResourceIds.styleable.DragListView_swipeDrawableChecked, 0);
			swipeDrawableUnchecked = styled.getResourceId(ResourceIds.styleable.DragListView_swipeDrawableUnchecked, 0);
			swipeFrontViewId = styled.getResourceId(ResourceIds.styleable.DragListView_swipeFrontView, 0);
			swipeBackViewId = styled.getResourceId(ResourceIds.styleable.DragListView_swipeBackView, 0);
			// The TypedArray is recycled once all values are read, as the platform requires.
			styled.recycle();
		}

		// If either id is missing, both are replaced by the name lookup. getIdentifier returns 0
		// for an unknown name, and in that case swiping stays disabled and the method returns
		// before any listener is made.
		if(swipeFrontViewId == 0 || swipeBackViewId == 0) {
			swipeFrontViewId = getContext().getResources().getIdentifier(FRONT_VIEW_NAME, "id", getContext().getPackageName());
			swipeBackViewId = getContext().getResources().getIdentifier(BACK_VIEW_NAME, "id", getContext().getPackageName());

			if(swipeFrontViewId == 0 || swipeBackViewId == 0) {
				disabled = true;
				return;
			}			
		}

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// The paging touch slop is the distance a finger must travel in detectScrollDirection
		// before a direction is chosen.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

		swipeTouchListener = new SwipeTouchListener(this, swipeFrontViewId, swipeBackViewId);
		if (swipeAnimationTime > 0) {
			swipeTouchListener.setAnimationTime(swipeAnimationTime);
		}
		swipeTouchListener.setRightOffset(swipeOffsetRight);
		swipeTouchListener.setLeftOffset(swipeOffsetLeft);
		swipeTouchListener.setSwipeActionLeft(swipeActionLeft);
		swipeTouchListener.setSwipeActionRight(swipeActionRight);
		swipeTouchListener.setSwipeMode(swipeMode);
		swipeTouchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
		swipeTouchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
		swipeTouchListener.setSwipeDrawableChecked(swipeDrawableChecked);
		swipeTouchListener.setSwipeDrawableUnchecked(swipeDrawableUnchecked);
		// Besides being the view's touch listener, the swipe listener supplies the scroll listener
		// that onScroll and onScrollStateChanged forward to.
		setOnTouchListener(swipeTouchListener);
		scrollListener = swipeTouchListener.makeScrollListener();
	}

	/**
	 * Binds the row's front view to its position and refreshes it. convertView must be a ViewGroup
	 * because of the cast below, and must contain a view with swipeFrontViewId.
	 */
	public void layoutItem(View convertView, int position) {
		swipeTouchListener.bindFrontView(convertView.findViewById(swipeFrontViewId), position);
		swipeTouchListener.refreshFrontView(convertView.findViewById(swipeFrontViewId), position);
		// the ListView dispatches touch events to its child views to handle event display in pressed state.
		for(int j = 0; j < ((ViewGroup)convertView).getChildCount(); j++)
			((ViewGroup)convertView).getChildAt(j).setPressed(false);
	}

	public boolean isItemSwiped(int position) {
		return swipeTouchListener.isItemSwiped(position);
	}

	public List<Integer> getSelectedPositions() {
		return swipeTouchListener.getSelectedPositions();
	}

	public int getPendingItemCount() {
		return swipeTouchListener.getPendingItemCount();
	}

	public void closeOpenItems() {
		swipeTouchListener.closeOpenItems();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapterObserver != null) {
			getAdapter().unregisterDataSetObserver(adapterObserver);
			adapterObserver = null;
		}
		super.setAdapter(adapter);
		if (!disabled) {
			// Swipe state is cleared on every adapter change, including a null adapter, so rows
			// from the old data keep no open or selected state.
			swipeTouchListener.resetItems();
			if (adapter != null) {
				// The observer is registered on the current adapter only; the one on the previous
				// adapter is removed above. Each data change notifies the listener before the
				// swipe state is reset.
				adapter.registerDataSetObserver(adapterObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						super.onChanged();
						notifyListChanged();
						swipeTouchListener.resetItems();
					}
				});
			}
		}
	}

	/**
	 * The swipe listener's dismiss returns a child index. Above zero, the row is animated out; for
	 * zero or below, onDismiss is sent at once with a one-element array and the pending dismisses
	 * are cleared.
	 */
	public void dismiss(int position) {
		int childIdx = swipeTouchListener.dismiss(position);

		if (childIdx > 0) {
			swipeTouchListener.animateDismiss(childIdx);
		} else {
			int[] positions = new int[]{position};
			notifyDismiss(positions);
			swipeTouchListener.resetPendingDismisses();
		}
	}

	/**
	 * Copies the selected positions in list order. childIdx ends as the last positive index
	 * returned, and one animateDismiss call covers the batch. Example: selected [2, 5], where
	 * dismiss returns 0 for 2 and 3 for 5, gives animateDismiss(3) and no immediate notifyDismiss.
	 * The selection is cleared on both paths.
	 */
	public void dismissPending() {
		List<Integer> pending = swipeTouchListener.getSelectedPositions();
		int[] positions = new int[pending.size()];
		int childIdx = 0;

		for (int i = 0; i < pending.size(); i++) {
			int value = pending.get(i);
			positions[i] = value;
			int auxIdx = swipeTouchListener.dismiss(value);
			if (auxIdx > 0) {
				childIdx = auxIdx;
			}
		}

		if (childIdx > 0) {
			swipeTouchListener.animateDismiss(childIdx);
		} else {
			notifyDismiss(positions);
			swipeTouchListener.resetPendingDismisses();
		}

		swipeTouchListener.resetSelection();
	}

	public void closeItem(int position) {
		swipeTouchListener.closeItem(position);
	}

	public void openItem(int position) {
		swipeTouchListener.openItem(position);
	}

	protected void notifyDismiss(int[] reverseSortedPositions) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(reverseSortedPositions);
		}
	}

	/**
	 * Like the other position-based notifiers, this is silent when no listener is set or when the
	 * position is INVALID_POSITION.
	 */
	protected void notifyActionTriggered(int position, int action, boolean right) {
		if (swipeListViewListener != null && position != INVALID_POSITION) {
			swipeListViewListener.onActionTriggered(position, action, right);
		}
	}

	protected void notifyOpened(int position, boolean toRight) {
		if (swipeListViewListener != null && position != INVALID_POSITION) {
			swipeListViewListener.onOpened(position, toRight);
		}
	}

	protected void notifyFrontClicked(int position) {
		if (swipeListViewListener != null && position != INVALID_POSITION) {
			swipeListViewListener.onClickFrontView(position);
		}
	}

	protected void notifyBackClicked(int position){
		if(swipeListViewListener != null && position != INVALID_POSITION){
			swipeListViewListener.onClickBackView(position);
		}
	}

	protected void notifyStartOpen(int position, boolean toRight){
		if(swipeListViewListener != null && position != INVALID_POSITION){
			swipeListViewListener.onStartOpen(position, toRight);
		}
	}

	protected void notifyStartClose(int position, boolean fromRight){
		if(swipeListViewListener != null && position != INVALID_POSITION){
			swipeListViewListener.onStartClose(position, fromRight);
		}
	}

	protected void notifyChoice(int position, boolean selected) {
		if (swipeListViewListener != null && position != INVALID_POSITION) {
			swipeListViewListener.onChoiceChanged(position, selected);
		}
	}

	protected void notifyListStartOpen() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListStartOpen();
		}
	}

	protected void notifyListEndOpen() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListEndOpen();
		}
	}

	protected void notifyListStartClose() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListStartClose();
		}
	}

	protected void notifyListEndClose() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListEndClose();
		}
	}

	protected void notifyListChanged() {
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	protected void notifyDrag(int position, float dx) {
		if (swipeListViewListener != null && position != INVALID_POSITION) {
			swipeListViewListener.onMove(position, dx);
		}
	}

	/**
	 * Returns -1 when there is no listener or the position is invalid; otherwise the listener
	 * decides.
	 */
	protected int getSwipeType(int position) {
		return swipeListViewListener != null && position != INVALID_POSITION
				?  swipeListViewListener.getSwipeType(position)
				: -1;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * Once touchMode is MODE_SINGLE, onInterceptTouchEvent sends every event to the swipe listener
	 * and never reaches its DOWN branch, so this reset is what lets direction detection run again.
	 */
	public void resetTouchMode() {
		touchMode = MODE_NONE;
	}
	/**
	 * @see SwipeTouchListener#setRightOffset(float)
	 */
	public void setOffsetRight(float offsetRight) {
		swipeTouchListener.setRightOffset(offsetRight);
	}
	/**
	 * @see SwipeTouchListener#setLeftOffset(float)
	 */
	public void setOffsetLeft(float offsetLeft) {
		swipeTouchListener.setLeftOffset(offsetLeft);
	}
	/**
	 * @see SwipeTouchListener#setSwipeClosesAllItemsWhenListMoves(boolean)
	 */
	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		swipeTouchListener.setSwipeClosesAllItemsWhenListMoves(swipeCloseAllItemsWhenMoveList);
	}
	/**
	 * @see SwipeTouchListener#setSwipeOpenOnLongPress(boolean)
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		swipeTouchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
	}
	/**
	 * @see SwipeTouchListener#setSwipeMode(int)
	 */
	public void setSwipeMode(int swipeMode) {
		swipeTouchListener.setSwipeMode(swipeMode);
	}
	/**
	 * @see SwipeTouchListener#getSwipeActionRight()
	 */
	public int getSwipeActionRight() {
		return swipeTouchListener.getSwipeActionRight();
	}
	/**
	 * @see SwipeTouchListener#setSwipeActionLeft(int)
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		swipeTouchListener.setSwipeActionLeft(swipeActionLeft);
	}
	/**
	 * @see SwipeTouchListener#getSwipeActionLeft()
	 */
	public int getSwipeActionLeft() {
		return swipeTouchListener.getSwipeActionLeft();
	}
	/**
	 * @see SwipeTouchListener#setSwipeActionRight(int)
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		swipeTouchListener.setSwipeActionRight(swipeActionRight);
	}

	public void setAnimationTime(long animationTime) {
		swipeTouchListener.setAnimationTime(animationTime);
	}

	/**
	 * A horizontal move past the slop picks MODE_SINGLE, and a vertical one picks MODE_MULTIPLE.
	 * The vertical check runs second, so it wins when both pass: with a slop of 16, dx 20 and dy 5
	 * gives MODE_SINGLE, but dx 20 and dy 30 gives MODE_MULTIPLE. The last point is updated only
	 * when a threshold is crossed, so small moves add up.
	 */
	private void detectScrollDirection(float x, float y) {
		boolean assignLastX = false;
		boolean assignLastY = false;
		final int xDiff = (int) Math.abs(x - lastTouchX);
		final int yDiff = (int) Math.abs(y - lastTouchY);
		boolean grabItemView = xDiff > touchSlop;
		boolean grabListView = yDiff > touchSlop;

		if(grabItemView) {
			touchMode = MODE_SINGLE;
			assignLastX = true;
			assignLastY = true;
		}
		if(grabListView) {
			touchMode = MODE_MULTIPLE;
			assignLastX = true;
			assignLastY = true;
		}

		if(assignLastX)
			lastTouchX = x;
		if(assignLastY)
			lastTouchY = y;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (disabled) {
			return super.onInterceptTouchEvent(ev);
		}

		final int action = MotionEventCompat.getActionMasked(ev);
		float x = ev.getX();
		float y = ev.getY();

		if(isEnabled() && swipeTouchListener.isSwipeEnabled()) {
			if(touchMode == MODE_SINGLE)
				return swipeTouchListener.onTouch(this, ev);

			switch (action) {
				case MotionEvent.ACTION_CANCEL:
					touchMode = MODE_NONE;
					break;
				case MotionEvent.ACTION_DOWN: {
					super.onInterceptTouchEvent(ev);
					swipeTouchListener.onTouch(this, ev);
					touchMode = MODE_NONE;
					lastTouchX = x;
					lastTouchY = y;
					return false;
				}
				case MotionEvent.ACTION_UP: {
					swipeTouchListener.onTouch(this, ev);
					return touchMode == MODE_MULTIPLE;
				}
				case MotionEvent.ACTION_MOVE:
					detectScrollDirection(x, y);
					return touchMode == MODE_MULTIPLE;
				default:
					break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void resetSwipeState() {
		swipeTouchListener.resetState();
	}

	public void setOnRefreshListener(RefreshListener onRefreshLoadingMoreListener) {
		refreshListener = onRefreshLoadingMoreListener;
	}

	/**
	 * loadStrings must run before initHeader because updateHeaderTime uses headerTimePrefix.
	 */
	private void initViews(Context context) {
		loadStrings(context);
		String sysDateTime = DateUtils.getCurrentHourMinute();
		initHeader(context, sysDateTime);
		initFooter(context);
		setOnScrollListener(this);
	}

	/**
	 * Strings are assigned in order, so those before a failing lookup keep their loaded values and
	 * the rest stay empty.
	 */
	private void loadStrings(Context context) {
		try {
			footerNormalText = context.getString(ResourceIds.string.footer_normal);
			headerLoadingText = context.getString(ResourceIds.string.header_loading);
			footerOverText = context.getString(ResourceIds.string.footer_over);
			headerPullText = context.getString(ResourceIds.string.header_pull);
			headerReleaseText = context.getString(ResourceIds.string.header_release);
			headerTimePrefix = context.getString(ResourceIds.string.header_time_prefix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header is measured before it is added, so headerHeight is known in time to hide it with
	 * a negative top padding. It is added as a non-selectable header with a 60-pixel minimum arrow
	 * width.
	 */
	private void initHeader(Context context, String sysDateTime) {
		headerView = LayoutInflater.from(context).inflate(ResourceIds.layout.drag_list_header, null);
		headerArrow = (ImageView) headerView.findViewById(ResourceIds.id.header_arrow);
		headerArrow.setImageResource(arrowImageRes);
		headerArrow.setMinimumWidth(60);
		headerProgress = (ProgressBar) headerView.findViewById(ResourceIds.id.header_progress);
		headerTitle = (TextView) headerView.findViewById(ResourceIds.id.header_title);
		headerTime = (TextView) headerView.findViewById(ResourceIds.id.header_time);
		headerTitle.setTextColor(textColor);
		headerTime.setTextColor(textColor);
		headerDivider = headerView.findViewById(ResourceIds.id.header_divider);
		if (headerBackgroundColor != 0) {
			headerDivider.setBackgroundColor(headerBackgroundColor);
		}

		updateHeaderTime(sysDateTime);

		measureChild(headerView);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();

		addHeaderView(headerView, null, false);

		headerView.setPadding(0, headerHeight * -1, 0, 0);

		initAnimations();
	}

	private void updateHeaderTime(String sysDateTime) {
		headerTime.setText(headerTimePrefix + ": " + sysDateTime);
	}

	/**
	 * Goes through updateHandler, so it may be called from any thread; the text change runs on the
	 * thread whose Looper the handler is bound to.
	 */
	public void setLastUpdateTime(String time) {
		Message msgMessage = new Message();
		msgMessage.obj = time;
		updateHandler.sendMessage(msgMessage);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateHeaderTime((String) msg.obj);
		}
	};

	/**
	 * A click on the load-more view reaches onClick and then loadMore. The divider uses
	 * headerBackgroundColor only when that value is non-zero.
	 */
	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(ResourceIds.layout.drag_list_footer, null);
		footerLoadMoreView = footerView.findViewById(ResourceIds.id.footer_load_more);
		footerMainText = (TextView) footerView.findViewById(ResourceIds.id.footer_main_text);
		footerSubText = (TextView) footerView.findViewById(ResourceIds.id.footer_sub_text);
		footerProgress = footerView.findViewById(ResourceIds.id.footer_progress);
		footerLoadMoreView.setOnClickListener(this);
		footerDivider = footerView.findViewById(ResourceIds.id.footer_divider);
		if (headerBackgroundColor != 0) {
			footerDivider.setBackgroundColor(headerBackgroundColor);
		}
		footerMainText.setTextColor(textColor);
		footerSubText.setTextColor(textColor);
		addFooterView(footerView);
	}

	/**
	 * Changes only this list's existing text views, not the static textColor default.
	 */
	public void setTextColor(int textColor){
		headerTitle.setTextColor(textColor);
		headerTime.setTextColor(textColor);
		footerMainText.setTextColor(textColor);
		footerSubText.setTextColor(textColor);
	}

	/**
	 * Stored as well as applied, so a later return to LV_NORMAL shows this image rather than the
	 * static default.
	 */
	public void setImageView(int imageRes){
		headerArrowRes = imageRes;
		headerArrow.setImageResource(imageRes);
	}

	/**
	 * Both animations rotate 180 degrees about the arrow's centre over 250 ms. fillAfter keeps the
	 * arrow in its final angle: flip-up plays on entering the release state and flip-down on
	 * returning to the pull state.
	 */
	private void initAnimations() {
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
	}

	/**
	 * The header has no layout params before it is added, so MATCH_PARENT by WRAP_CONTENT is
	 * assumed. The parent spec 0 is an unspecified spec, and a non-positive height measures
	 * unbounded, so headerHeight is the content's natural height.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int childWidth = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidth, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!headerHidden) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onTouchDown(ev);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					onTouchUp(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					onTouchMove(ev);
					break;
			}
		}

		return scrollEnabled ? super.onTouchEvent(ev) : true;
	}

	/**
	 * A pull is armed only while the first adapter position, the header, is visible.
	 */
	void onTouchDown(MotionEvent event) {
		if (!touchActive && firstVisiblePosition == 0) {
			touchStartY = (int) event.getY();
			touchActive = true;
		}
	}

	/**
	 * Arming is repeated on move because the list may reach the top during a gesture that began
	 * lower down.
	 */
	void onTouchMove(MotionEvent event) {
		currentTouchY = (int) event.getY();

		if (!touchActive && firstVisiblePosition == 0) {
			touchStartY = (int) event.getY();
			touchActive = true;
		}

		if (!touchActive || headerState == HeaderState.LV_LOADING ||
				footerState == FooterState.LV_LOADING) return;
		// Example: start 100, current 300 and headerHeight 80 give offset 100, padding 20 and,
		// since 100 > 80, LV_RELEASE_REFRESH.
		int offset = (currentTouchY - touchStartY) / PULL_RATIO;
		switch (headerState) {
			case LV_NORMAL:
				if (offset > 0) {
					headerView.setPadding(0, offset - headerHeight,0,0);
					setHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			case LV_PULL_REFRESH:
				// Keeps the list pinned to the top while the header is stretched.
				setSelection(0);
				headerView.setPadding(0, offset - headerHeight, 0, 0);
				// Pulling back above the start point stops the list's own scrolling for the rest
				// of the gesture.
				if (offset<0){
					scrollEnabled = false;
					setHeaderState(HeaderState.LV_NORMAL);
				} else if (offset > headerHeight) {
					setHeaderState(HeaderState.LV_RELEASE_REFRESH);
				}
				break;
			case LV_RELEASE_REFRESH:
				setSelection(0);
				headerView.setPadding(0, offset - headerHeight, 0, 0);
				// Coming back inside the header's height flips the arrow back down; going above
				// the start point returns straight to normal.
				if (offset >= 0 && offset <= headerHeight) {
					headerFlipPending = true;
					setHeaderState(HeaderState.LV_PULL_REFRESH);
				} else if (offset < 0) {
					setHeaderState(HeaderState.LV_NORMAL);
				}
				break;
		}
	}

	/**
	 * Gesture flags are cleared before the loading check, so the next gesture starts fresh even
	 * while loading. A pull that never reached the release state snaps the header hidden.
	 */
	public void onTouchUp(MotionEvent event) {
		touchActive = false;
		scrollEnabled = true;
		headerFlipPending = false;

		if (headerState == HeaderState.LV_LOADING
				|| footerState == FooterState.LV_LOADING) {
			return;
		}

		switch (headerState) {
			case LV_PULL_REFRESH:
				headerView.setPadding(0, headerHeight * -1, 0, 0);
				setHeaderState(HeaderState.LV_NORMAL);
				break;
			case LV_RELEASE_REFRESH:
				startRefresh();
				break;
		}
	}

	/**
	 * The view changes are made before headerState is stored. LV_NORMAL resets only the arrow, so
	 * the progress bar and title keep what the previous state set.
	 */
	private void setHeaderState(HeaderState state) {
		switch (state) {
			case LV_NORMAL:
				headerArrow.clearAnimation();
				headerArrow.setImageResource(headerArrowRes);
				break;
			case LV_PULL_REFRESH:
				headerProgress.setVisibility(View.GONE);
				headerArrow.setVisibility(View.VISIBLE);
				headerTitle.setText(headerPullText);
				headerArrow.clearAnimation();
				if(headerFlipPending){
					headerFlipPending = false;
					headerArrow.clearAnimation();
					headerArrow.startAnimation(flipDownAnimation);
				}
				break;
			case LV_RELEASE_REFRESH:
				headerProgress.setVisibility(View.GONE);
				headerArrow.setVisibility(View.VISIBLE);
				headerTitle.setText(headerReleaseText);
				headerArrow.clearAnimation();
				headerArrow.startAnimation(flipUpAnimation);
				break;
			case LV_LOADING:
				headerProgress.setVisibility(View.VISIBLE);
				headerArrow.clearAnimation();
				headerArrow.setVisibility(View.GONE);
				headerTitle.setText(headerLoadingText);
				break;
			default:
				return;
		}
		headerState = state;
	}

	/**
	 * The guard allows only one refresh or load at a time. A padding of 0 shows the whole header
	 * while loading, and this can also be called directly to refresh.
	 */
	public void startRefresh(){
		if(headerState!=HeaderState.LV_LOADING && footerState!=FooterState.LV_LOADING) {
			headerView.setPadding(0,0,0,0);
			setHeaderState(HeaderState.LV_LOADING);
			notifyRefresh();
		}
	}

	private void notifyRefresh(){
		if(refreshListener!=null){
			refreshListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh or a load-more. resetFooter sets LV_NORMAL, which also makes a footer marked
	 * as over loadable again.
	 */
	public void finishRefresh(){
		resetHeader();
		resetFooter();
	}

	public void resetHeader(){
		headerView.setPadding(0, headerHeight * -1, 0, 0);
		setHeaderState(HeaderState.LV_NORMAL);
	}
	public void resetFooter(){
		setFooterOver(false);
	}
	/**
	 * LV_OVER stops further loads, because loadMore requires LV_NORMAL.
	 */
	public void setFooterOver(boolean over){
		if(over){
			setFooterState(FooterState.LV_OVER);
		}else{
			setFooterState(FooterState.LV_NORMAL);
		}
	}

	private void setFooterState(FooterState state) {
		switch (state) {
			case LV_NORMAL:
				footerProgress.setVisibility(View.GONE);
				footerMainText.setVisibility(View.VISIBLE);
				footerMainText.setText(footerNormalText);
				break;
			case LV_LOADING:
				footerProgress.setVisibility(View.VISIBLE);
				footerMainText.setVisibility(View.GONE);
				break;
			case LV_OVER:
				footerProgress.setVisibility(View.GONE);
				footerMainText.setVisibility(View.VISIBLE);
				footerMainText.setText(footerOverText);
				break;
		}
		footerState = state;
	}

	/**
	 * Runs on every scroll-state change once the swipe listener has been notified. The adapter
	 * count includes the header and footer, so with 20 rows the count is 22 and a last visible
	 * position of 21 triggers loadMore. The bottom check comes first, so a short list that shows
	 * both ends loads more rather than refreshing.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!disabled) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
		if(headerState==HeaderState.LV_LOADING || footerState==FooterState.LV_LOADING){
			return;
		}
		if (lastVisiblePosition == getAdapter().getCount() - 1
				&& autoLoadMore && !footerHidden) {
			loadMore();
		}else if(firstVisiblePosition == 0 && autoRefresh && !headerHidden) {
			startRefresh();
		}
	}

	/**
	 * The last visible position is derived here; for example, first 15 with 7 visible gives 21.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		if (!disabled) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
		firstVisiblePosition = firstVisibleItem;
		lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
	}


	public void onClick(View v) {
		loadMore();
	}

	/**
	 * The footer enters LV_LOADING before the listener is called, so repeated clicks or scroll
	 * triggers during the load are ignored.
	 */
	public void loadMore(){
		if(headerState!=HeaderState.LV_LOADING && refreshListener!=null && footerState==FooterState.LV_NORMAL) {
			setFooterState(FooterState.LV_LOADING);
			refreshListener.onLoadMore();
		}
	}

	public interface RefreshListener{
		public void onRefresh();
		public void onLoadMore();
	}

	public boolean isFooterHidden() {
		return footerHidden;
	}

	public boolean isHeaderHidden() {
		return headerHidden;
	}

	/**
	 * hide and show are idempotent through their flags. A hidden footer also disables auto-load,
	 * and a hidden header disables both pull tracking and auto-refresh.
	 */
	public void hideFooter(){
		if(!footerHidden){
			footerHidden = true;
			removeFooterView(footerView);
		}
	}

	public void showFooter(){
		if(footerHidden){
			footerHidden = false;
			addFooterView(footerView);
		}
	}

	public void hideHeader(){
		if(!headerHidden){
			headerHidden = true;
			removeHeaderView(headerView);
		}
	}

	public void showHeader(){
		if(headerHidden){
			headerHidden = false;
			// The header is re-added after any other header views, and is still non-selectable.
			addHeaderView(headerView, null, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a measure
		// spec. With it, an AT_MOST height lets the list measure tall enough for all its rows.
		if (expanded) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public boolean isAutoLoadMore() {
		return autoLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * autoRefresh is off by default; autoLoadMore is on by default.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

}

/*
 * Implements a ScrollView with pull-to-refresh and load-more: a header inflated into the first
 * child, a LinearLayout, sits hidden above the content through a negative top margin. Touch
 * handling at scroll 0 moves that margin, and releasing past margin 0 starts a refresh. A Scroller
 * animates the margin back through computeScroll. Reaching the bottom calls the load-more
 * listener. The state field keeps refresh and load-more from overlapping until the caller calls
 * finishRefresh, finishLoadMore or finishAll.
 */
package com.belleno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import unnamed.DateUtils;
import unnamed.HttpLogger;
import unnamed.ResourceIds;

public class DragScrollView extends ScrollView {
    private static final String TAG = "LILITH";
    private static final float SCROLL_THRESHOLD = 10.0f;

    private boolean locked = false;
    private boolean loadMoreDisabled = false;

    private int lastY;
    private View headerView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView timeText;
    private Scroller scroller;

    /**
     * Moves from NORMAL to DRAGGING in moveHeader and to REFRESHING or LOADMOREING in startRefresh
     * or triggerLoadMore; the finish methods and returnToInitState set it back to NORMAL.
     */
    enum RefreshState {
        NORMAL, DRAGGING, REFRESHING, LOADMOREING
    }

    private RefreshState state = RefreshState.NORMAL;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private Animation arrowUpAnim;
    private Animation arrowDownAnim;

    /**
     * Holds dp until initView converts it to px; the header's height is its negation, so this
     * margin puts the whole header just above the content.
     */
    private int hiddenTopMargin = -71;
    /**
     * Records which way the arrow points so each rotation runs only once each time the drag
     * crosses the release point, not on every move event.
     */
    private boolean arrowDown = true;
    /**
     * True while ordinary scrolling gets the events; moveHeader clears it, and release,
     * finishRefresh or any event at a nonzero scroll sets it again.
     */
    private boolean touchPassThrough = true;

    private String refreshingText = "";
    private String pullDownText = "";
    private String releaseText = "";
    private String refreshTimeLabel = "";

    private Context context;


    public DragScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initView();
    }

    private void initView() {
        loadStrings(this.context);

        // Example: at density 2.0, -71 dp becomes -141 px, so the header is 141 px tall with a top
        // margin of -141.
        hiddenTopMargin = this.dipToPx(this.context, hiddenTopMargin);
        scroller = new Scroller(this.context);
        headerView = LayoutInflater.from(this.context).inflate(ResourceIds.layout.refresh_header, null);
        arrowView = (ImageView) headerView.findViewById(ResourceIds.id.refresh_arrow);
        if (null != arrowView) {
            arrowView.setImageResource(DragListView.arrowImageRes);
            arrowView.setMinimumWidth(60);
        }
        progressBar = (ProgressBar) headerView.findViewById(ResourceIds.id.refresh_progress);
        titleText = (TextView) headerView.findViewById(ResourceIds.id.refresh_title);
        timeText = (TextView) headerView.findViewById(ResourceIds.id.refresh_time);
        titleText.setTextColor(DragListView.textColor);
        timeText.setTextColor(DragListView.textColor);

        // The header needs this conversion first, since its height comes from hiddenTopMargin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -hiddenTopMargin);
        lp.topMargin = hiddenTopMargin;
        lp.gravity = Gravity.CENTER;
        headerView.setLayoutParams(lp);

        View view = this.getChildAt(0);

        if (view != null) {
            // Only a LinearLayout (or a subclass) gets the header. The later casts of the header's
            // params assume a LinearLayout parent.
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).addView(headerView, 0, lp);
            }
        }

        // Runs after loadStrings so the time label prefix has already been loaded.
        this.setRefreshTime(DateUtils.getCurrentHourMinute());
        initAnimations();
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
        timeText.setTextColor(color);
    }

    public void setImageView(int imageRes) {
        this.arrowView.setImageResource(imageRes);
    }

    private void loadStrings(Context context) {
        try {
            refreshingText = context.getString(ResourceIds.string.refreshing);
            pullDownText = context.getString(ResourceIds.string.pull_to_refresh);
            releaseText = context.getString(ResourceIds.string.release_to_refresh);
            refreshTimeLabel = context.getString(ResourceIds.string.last_refresh_time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initAnimations() {
        arrowUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnim.setInterpolator(new LinearInterpolator());
        arrowUpAnim.setDuration(250);
        arrowUpAnim.setFillAfter(true);

        arrowDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnim.setInterpolator(new LinearInterpolator());
        arrowDownAnim.setDuration(250);
        arrowDownAnim.setFillAfter(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Keeps the pass-through flag from before this event, so the event that starts a header
        // drag still reaches ScrollView once.
        boolean passedThroughBefore = touchPassThrough;
        boolean ret = true;

        if (getScrollY() == 0) {
            // During refresh, load-more or while locked, the header stays put and the view scrolls
            // as usual.
            if (state == RefreshState.REFRESHING || state == RefreshState.LOADMOREING || locked) {
                return super.onTouchEvent(ev);
            }

            // Raw screen Y is used, so deltas are not changed when the header's movement shifts
            // the content.
            int curY = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    HttpLogger.log(TAG, "MotionEvent.ACTION_DOWN");
                    lastY = curY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    HttpLogger.log(TAG, "MotionEvent.ACTION_UP");
                    release();
                    break;
                case MotionEvent.ACTION_MOVE:
                    HttpLogger.log(TAG, "MotionEvent.ACTION_MOVE");
                    int deltaY = curY - lastY;

                    // A downward move starts a drag; once dragging, upward moves also go to
                    // moveHeader so the header can shrink back.
                    if (deltaY > 0 || !touchPassThrough) {
                        moveHeader(deltaY);
                    }

                    lastY = curY;
                    break;
                default:
                    break;
            }
        } else {
            touchPassThrough = true;
        }

        if (touchPassThrough) {
            ret = super.onTouchEvent(ev);
        } else {
            // After the drag has begun, later events go nowhere else and the content stays still
            // while the header moves.
            if (passedThroughBefore) {
                ret = super.onTouchEvent(ev);
            }
        }

        return ret;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        //check if scroll to the bottom;
        if (getChildAt(0).getMeasuredHeight() <= getScrollY() + getHeight()) {
            triggerLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (getScrollY() == 0) {
            if (state == RefreshState.REFRESHING || state == RefreshState.LOADMOREING || locked) {
                return super.onInterceptTouchEvent(ev);
            }

            int action = ev.getAction();
            int curY = (int) ev.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = curY - lastY;
                    lastY = curY;
                    // Takes over the gesture only for a downward move of more than 10 px while the
                    // inner list or scroll view is at its own top, so that child still scrolls in
                    // other cases.
                    if (deltaY > SCROLL_THRESHOLD && isChildAtTop()) {
                        HttpLogger.log(TAG, "canScroll");
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            touchPassThrough = true;
        }

        if (touchPassThrough) {
            ret = super.onInterceptTouchEvent(ev);
        } else return false;

        return ret;
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's current Y into the header's top margin, and
        // postInvalidate asks for the next frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            HttpLogger.log(TAG, "----->computeScroll()");
            int curY = scroller.getCurrY();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            // Never lets the margin go above the hidden position, even if the scroll overshoots.
            int newTopMargin = Math.max(curY, hiddenTopMargin);
            lp.topMargin = newTopMargin;
            headerView.setLayoutParams(lp);

            postInvalidate();
        } else {
            super.computeScroll();
        }
    }

    private void release() {
        touchPassThrough = true;
        arrowDown = true;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // A margin above 0 means the header was pulled fully into view and past it, which counts
        // as a refresh request.
        if (lp.topMargin > 0) {
            HttpLogger.log(TAG, "fling ----->REFRESHING");
            startRefresh(true);
        } else {
            HttpLogger.log(TAG, "fling ----->NORMAL");
            returnToInitState();
        }
    }

    private void returnToInitState() {
        state = RefreshState.NORMAL;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        int top = lp.topMargin;
        // Animates only when the header is at least partly visible; if it is already hidden,
        // nothing moves.
        if (top > hiddenTopMargin) {
            HttpLogger.log(TAG, "returnInitState top = " + top);
            scroller.startScroll(0, top, 0, hiddenTopMargin);
        }
        invalidate();
    }

    //disable the refresh
    public void lock() {
        locked = true;
    }

    //enable to refresh again
    public void unlock() {
        locked = false;
    }

    //set load more enabled
    public void enableLoadMore() {
        loadMoreDisabled = false;
    }

    //set load more disabled
    public void disableLoadMore() {
        loadMoreDisabled = true;
    }

    public void triggerLoadMore() {
        // Fires only once until finishLoadMore or finishAll resets state, and never during a
        // refresh.
        if (loadMoreListener != null && state != RefreshState.REFRESHING &&
                state != RefreshState.LOADMOREING && !loadMoreDisabled) {
            state = RefreshState.LOADMOREING;
            loadMoreListener.onLoadMore();
        }
    }

    public void refresh() {
        startRefresh(false);
    }

    private void startRefresh(boolean smoothScroll) {
        // Ignored while busy or locked, so a repeat pull or a call to refresh() does not notify
        // the listener twice.
        if (state != RefreshState.REFRESHING && state != RefreshState.LOADMOREING && !locked) {
            state = RefreshState.REFRESHING;
            HttpLogger.log(TAG, " ---> refresh()");
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            arrowView.clearAnimation();
            arrowView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (smoothScroll) {
                int top = lp.topMargin;
                // Animates the margin from its current value down to 0, leaving the header fully
                // shown while refreshing.
                scroller.startScroll(0, top, 0, 0 - top);
            } else {
                // Without animation, the margin is written straight into the params object the
                // header already holds.
                lp.topMargin = 0;
            }

            titleText.setText(refreshingText);
            invalidate();

            if (refreshListener != null) {
                // The listener runs only after the header and texts show the refreshing state.
                refreshListener.onRefresh();
            }
        }
    }

    private void moveHeader(int deltaY) {
        touchPassThrough = false;
        state = RefreshState.DRAGGING;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Damps the finger's motion: a 50 px drag moves the header 20 px.
        int top = (int) (lp.topMargin + deltaY * 0.4f);

        if (top < hiddenTopMargin) {
            top = hiddenTopMargin;
        }
        lp.topMargin = top;
        headerView.setLayoutParams(lp);
        headerView.invalidate();
        invalidate();
        arrowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Past 6 px of margin the header asks the user to release and flips the arrow up; at 6 or
        // below it shows the pull text and flips the arrow back.
        if (lp.topMargin > 6) {
            titleText.setText(releaseText);
            if (arrowDown) {
                arrowDown = false;
                arrowView.clearAnimation();
                arrowView.startAnimation(arrowUpAnim);
            }
        } else {
            if (!arrowDown) {
                arrowDown = true;
                arrowView.clearAnimation();
                arrowView.startAnimation(arrowDownAnim);
                titleText.setText(pullDownText);
            } else {
                titleText.setText(pullDownText);
            }
        }
    }

    //set refresh time
    public void setRefreshTime(String time) {
        if (timeText != null) {
            // Skipped before initView has found the header's text views.
            timeText.setText(refreshTimeLabel + ": " + time);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void finishAll() {
        finishRefresh();
        finishLoadMore();
    }

    //stop load more
    public void finishLoadMore() {
        HttpLogger.log(TAG, "------->finishLoadMore()");
        state = RefreshState.NORMAL;
        invalidate();
    }

    //stop refreshing, reset head view.
    public void finishRefresh() {
        HttpLogger.log(TAG, "------->finishRefresh()");
        // Stops a margin animation still running so it cannot overwrite the hidden margin set
        // below.
        scroller.abortAnimation();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        int top = lp.topMargin;
        lp.topMargin = hiddenTopMargin;
        this.scrollBy(0, -(top + lp.height));

        arrowView.setVisibility(View.VISIBLE);

        titleText.setText(pullDownText);
        setRefreshTime(DateUtils.getCurrentHourMinute());

        progressBar.setVisibility(View.GONE);

        // Hands touch events back to ordinary scrolling for the next gesture.
        touchPassThrough = true;
        state = RefreshState.NORMAL;

        invalidate();
    }

    /**
     * Looks at the view below the header, in the layout that holds the header. ListView counts as
     * at top when its first visible position is 0 and its first row sits within 3 px of the list
     * padding, or when it has no rows. ScrollView counts as at top at scroll 0. Anything else
     * returns false.
     */
    private boolean isChildAtTop() {
        ViewGroup content = (ViewGroup) headerView.getParent();
        if (content != null && content.getChildCount() > 1) {
            View childView = content.getChildAt(1);

            if (childView instanceof ListView) {
                int pad = ((ListView) childView).getListPaddingTop();
                // An empty list uses the padding itself, so the difference is 0 and only the
                // first-position check counts.
                int top = ((ListView) childView).getChildCount() == 0 ? pad : ((ListView) childView).getChildAt(0).getTop();

                return (Math.abs(top - pad) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0);
            } else if (childView instanceof ScrollView) {
                return ((ScrollView) childView).getScrollY() == 0;
            }
        }

        return false;
    }

    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds positive values; a negative value truncates toward zero, so -71 at
        // density 2.0 gives -141.5 and then -141.
        return (int) (dip * density + 0.5f);
    }
}

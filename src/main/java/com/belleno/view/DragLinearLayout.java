/*
 * A pull-to-refresh container that puts an inflated header above its content and hides it with a
 * negative top margin equal to the header's height. onInterceptTouchEvent takes over a gesture
 * when the content child is at its top and the finger moves down quickly. onTouchEvent then feeds
 * each move delta to moveHeader, which lowers the header and flips the arrow and status text. On
 * release the header either starts a refresh or is scrolled back, with the Scroller driving the
 * margin frame by frame in computeScroll. After onRefresh the caller must call finishRefresh,
 * which hides the header and returns the state to NORMAL.
 */
package com.belleno.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class DragLinearLayout extends LinearLayout {
    private static final float DRAG_THRESHOLD = 10.0F;
    private static final String TAG = "LILITH";
    private Context context;
    private View headerView;
    private ImageView arrowImage;
    private Animation rotateUpAnimation, rotateDownAnimation;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView timeText;

    private Scroller scroller;
    private int lastTouchY;
    /**
     * Hidden top margin in pixels: set as dip in the constructors and converted once in initViews;
     * it is also the lower limit every margin update is clamped to.
     */
    private int initTopMargin;
    /**
     * Shared by the touch handlers and the public refresh methods; REFRESHING and STOP make them
     * all fall back to default behaviour or return early.
     */
    private RefreshState state;
    private OnRefreshListener refreshListener;
    private String refreshingText, pullDownText, releaseText;
    private String lastRefreshLabel;
    private boolean arrowDown;

    /**
     * NORMAL is set by construction, returnToInitState and finishRefresh, DRAGGING by moveHeader,
     * REFRESHING by startRefresh, and STOP only by pauseRefresh.
     */
    enum RefreshState {
        NORMAL, DRAGGING, REFRESHING, STOP
    }

    public DragLinearLayout(Context context) {
        super(context);
        this.state = RefreshState.NORMAL;
        // Header height is -initTopMargin, so a margin equal to initTopMargin places the header
        // exactly out of view.
        this.initTopMargin = -71;
        this.arrowDown = true;
        this.refreshingText = "";
        this.pullDownText = "";
        this.releaseText = "";
        this.lastRefreshLabel = "";
        this.context = context;
        initViews();
    }

    public DragLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.state = RefreshState.NORMAL;
        this.initTopMargin = -71;
        this.arrowDown = true;
        this.refreshingText = "";
        this.pullDownText = "";
        this.releaseText = "";
        this.lastRefreshLabel = "";
        this.context = context;
        initViews();
    }

    private void initViews() {
        loadStrings(this.context);
        // Must run before the header's LayoutParams are built, since their height and margin use
        // the converted pixel value.
        this.initTopMargin = dipToPx(this.context, this.initTopMargin);
        this.scroller = new Scroller(this.context);
        this.headerView = LayoutInflater.from(this.context).inflate(ResourceIds.layout.refresh_header, null);
        this.arrowImage = (ImageView) this.headerView.findViewById(ResourceIds.id.refresh_arrow);
        // The arrow icon and text colour start from static members of DragListView; setImageView
        // and setTextColor override them for this instance only.
        this.arrowImage.setImageResource(DragListView.arrowImageRes);
        this.arrowImage.setMinimumWidth(60);
        this.progressBar = (ProgressBar) this.headerView.findViewById(ResourceIds.id.refresh_progress);
        this.statusText = (TextView) this.headerView.findViewById(ResourceIds.id.refresh_status);
        this.timeText = (TextView) this.headerView.findViewById(ResourceIds.id.refresh_time);
        this.statusText.setTextColor(DragListView.textColor);
        this.timeText.setTextColor(DragListView.textColor);
        // The header sits above the content, hidden by a negative top margin of its own height
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, -this.initTopMargin);
        headerLayoutParams.topMargin = this.initTopMargin;
        headerLayoutParams.gravity = Gravity.CENTER;
        addView(this.headerView, headerLayoutParams);
        // Relies on loadStrings having already run, because setRefreshTime prefixes
        // lastRefreshLabel.
        setRefreshTime(DateUtils.getCurrentHourMinute());
        initAnimations();
    }

    public void setTextColor(int color) {
        this.statusText.setTextColor(color);
        this.timeText.setTextColor(color);
    }

    public void setImageView(int icon) {
        this.arrowImage.setImageResource(icon);
    }

    private void loadStrings(Context context) {
        try {
            this.refreshingText = context.getString(ResourceIds.string.refreshing);
            this.pullDownText = context.getString(ResourceIds.string.pull_to_refresh);
            this.releaseText = context.getString(ResourceIds.string.release_to_refresh);
            this.lastRefreshLabel = context.getString(ResourceIds.string.last_refresh_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAnimations() {
        // A pivot of 0.5 relative to self rotates around the arrow's own center; fill-after keeps the final
        // angle once the animation ends.
        this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateUpAnimation.setInterpolator(new LinearInterpolator());
        this.rotateUpAnimation.setDuration(250);
        this.rotateUpAnimation.setFillAfter(true);
        this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateDownAnimation.setInterpolator(new LinearInterpolator());
        this.rotateDownAnimation.setDuration(250);
        this.rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or paused, the header cannot be dragged; events get plain LinearLayout
        // handling.
        if (this.state == RefreshState.REFRESHING || this.state == RefreshState.STOP) {
            return super.onTouchEvent(ev);
        }
        // Raw screen Y; every delta below is taken between consecutive events, not from the
        // gesture start.
        int touchY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                HttpLogger.debug(TAG, "MotionEvent.ACTION_DOWN");
                // Also stored by onInterceptTouchEvent, so a gesture handed over by interception
                // continues from the last intercepted position.
                this.lastTouchY = touchY;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                HttpLogger.debug(TAG, "MotionEvent.ACTION_UP");
                handleRelease();
                return true;
            case MotionEvent.ACTION_MOVE:
                HttpLogger.debug(TAG, "MotionEvent.ACTION_MOVE");
                // Incremental delta: moveHeader adds it to the current margin, so a finger moving
                // 20 px in one event lowers the header by 8 px.
                int offsetY = touchY - this.lastTouchY;
                moveHeader(offsetY);
                this.lastTouchY = touchY;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.state == RefreshState.REFRESHING || this.state == RefreshState.STOP) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = (int) ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                int touchY = (int) ev.getRawY();
                // lastTouchY is updated on every move, so interception needs a jump of more than
                // DRAG_THRESHOLD pixels between two consecutive move events; steady 8 px steps are
                // never intercepted.
                int offsetY = touchY - this.lastTouchY;
                this.lastTouchY = touchY;
                // Take over the gesture only on a downward pull while the content is scrolled to its top
                if (offsetY <= DRAG_THRESHOLD || !isChildAtTop()) {
                    return false;
                }
                HttpLogger.debug(TAG, "canScroll");
                return true;
            default:
                return false;
        }
    }

    /**
     * Run on ACTION_UP and ACTION_CANCEL alike.
     */
    private void handleRelease() {
        LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
        // Refresh only once the header is fully shown; with initTopMargin -141 and the 0.4
        // damping, the finger must travel roughly 353 px down, a bit more because each step is
        // truncated.
        if (headerLayoutParams.topMargin > 0) {
            HttpLogger.debug(TAG, "fling ----->REFRESHING");
            startRefresh(true);
            return;
        }
        HttpLogger.debug(TAG, "fling ----->NORMAL");
        returnToInitState();
    }

    private void returnToInitState() {
        this.state = RefreshState.NORMAL;
        LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
        int topMargin = headerLayoutParams.topMargin;
        // A header already at its hidden margin needs no animation; only the state reset and
        // redraw happen.
        if (topMargin > this.initTopMargin) {
            HttpLogger.debug(TAG, "returnInitState top = " + topMargin);
            // Starts from the current margin; each frame computeScroll clamps the result at
            // initTopMargin.
            this.scroller.startScroll(0, topMargin, 0, this.initTopMargin);
        }
        invalidate();
    }

    /**
     * Pausing works only from NORMAL, so it has no effect during a drag or refresh; STOP blocks
     * dragging and startRefresh until resumeRefresh.
     */
    public void pauseRefresh() {
        if (this.state == RefreshState.NORMAL) {
            this.state = RefreshState.STOP;
        }
    }

    public void resumeRefresh() {
        if (this.state == RefreshState.STOP) {
            this.state = RefreshState.NORMAL;
        }
    }

    /**
     * Programmatic refresh that shows the header at once rather than animating it.
     */
    public void refresh() {
        startRefresh(false);
    }

    /**
     * Returns early if already refreshing or paused, so repeated calls do not fire onRefresh
     * twice.
     */
    public void startRefresh(boolean smoothScroll) {
        if (this.state == RefreshState.REFRESHING || this.state == RefreshState.STOP) {
            return;
        }
        this.state = RefreshState.REFRESHING;
        HttpLogger.debug(TAG, " ---> refresh()");
        LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
        // Resets the arrow to its unrotated pose and flag so the next drag plays the upward
        // rotation again.
        this.arrowImage.clearAnimation();
        this.arrowDown = true;
        this.arrowImage.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        if (smoothScroll) {
            int top = headerLayoutParams.topMargin;
            // Animates the margin from its current value to 0, where the header is fully visible.
            this.scroller.startScroll(0, top, 0, 0 - top);
        } else {
            headerLayoutParams.topMargin = 0;
        }
        this.statusText.setText(this.refreshingText);
        invalidate();
        if (this.refreshListener != null) {
            // Called after the state is REFRESHING; touches are passed through until
            // finishRefresh sets NORMAL again.
            this.refreshListener.onRefresh();
        }
    }

    @Override
    public void computeScroll() {
        // True while the scroll animation runs; each frame copies the current Y into the margin
        // and posts an invalidate, which leads to another computeScroll until the animation ends.
        if (this.scroller.computeScrollOffset()) {
            HttpLogger.debug(TAG, "----->computeScroll()");
            int currY = this.scroller.getCurrY();
            LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
            // Clamp keeps the header from rising above its hidden position, e.g. currY -200 with
            // initTopMargin -141 gives -141.
            headerLayoutParams.topMargin = Math.max(currY, this.initTopMargin);
            this.headerView.setLayoutParams(headerLayoutParams);
            postInvalidate();
            return;
        }
        super.computeScroll();
    }

    private void moveHeader(int offsetY) {
        // Any move marks DRAGGING, even one that leaves the header hidden; handleRelease later
        // decides the outcome.
        this.state = RefreshState.DRAGGING;
        LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
        // The header follows the finger with damping, never above its hidden position
        headerLayoutParams.topMargin = Math.max((int) (headerLayoutParams.topMargin + offsetY * 0.4f), this.initTopMargin);
        this.headerView.setLayoutParams(headerLayoutParams);
        this.headerView.invalidate();
        invalidate();
        this.arrowImage.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        // The text and arrow switch at more than 6 px, while release refreshes at more than 0, so
        // releasing between 1 and 6 px still refreshes.
        if (headerLayoutParams.topMargin > 6) {
            this.statusText.setText(this.releaseText);
            // arrowDown true means the arrow is in its unrotated pose; each rotation plays
            // only when the threshold is crossed, not on every move.
            if (this.arrowDown) {
                this.arrowDown = false;
                this.arrowImage.clearAnimation();
                this.arrowImage.startAnimation(this.rotateUpAnimation);
                return;
            }
            return;
        }
        // Plays the downward rotation once when the header drops back to 6 px or less after the
        // arrow was flipped.
        if (!this.arrowDown) {
            this.arrowDown = true;
            this.arrowImage.clearAnimation();
            this.arrowImage.startAnimation(this.rotateDownAnimation);
        }
        this.statusText.setText(this.pullDownText);
    }

    public void setRefreshTime(String time) {
        this.timeText.setText(this.lastRefreshLabel + ": " + time);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends a refresh started by startRefresh; until this runs, the state stays REFRESHING and all
     * drags and refresh calls are ignored.
     */
    public void finishRefresh() {
        HttpLogger.debug(TAG, "------->finishRefresh()");
        // Stops any running smooth scroll so computeScroll cannot overwrite the margin set below.
        this.scroller.abortAnimation();
        LayoutParams headerLayoutParams = (LayoutParams) this.headerView.getLayoutParams();
        headerLayoutParams.topMargin = this.initTopMargin;
        this.arrowImage.setVisibility(View.VISIBLE);
        this.statusText.setText(this.pullDownText);
        // Stamps the time label with the current time as the completion time of this refresh.
        setRefreshTime(DateUtils.getCurrentHourMinute());
        this.progressBar.setVisibility(View.GONE);
        this.state = RefreshState.NORMAL;
        invalidate();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    // The content is expected as the second child, after the header
    private boolean isChildAtTop() {
        boolean atTop = false;
        // With fewer than two children there is no content to check, so interception never starts
        // a drag.
        if (getChildCount() > 1) {
            View view = getChildAt(1);
            if (view instanceof ListView) {
                // The list counts as at its top when position 0 is visible and its first row lies
                // within 3 px of the top padding; a list with no rows is at its top.
                int firstItemTop = ((ListView) view).getChildCount() == 0 ? 0 : ((ListView) view).getChildAt(0).getTop() - ((ListView) view).getListPaddingTop();
                if (((ListView) view).getFirstVisiblePosition() == 0 && Math.abs(firstItemTop) < 3) {
                    return true;
                }
            } else if (view instanceof ScrollView) {
                // A ScrollView counts as at its top only at scrollY exactly 0; child types other
                // than ListView and ScrollView always return false.
                if (((ScrollView) view).getScrollY() == 0) {
                    atTop = true;
                }
                return atTop;
            }
        }
        return false;
    }

    public static int dipToPx(Context context, int dip) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Adds 0.5 and casts, which rounds positive values; negative values are truncated toward
        // zero, e.g. -71 dip at density 2.0 gives -141.5, stored as -141.
        return (int) (dip * dm.density + 0.5f);
    }
}

/*
 * A grid with a pull-to-refresh header and a load-more footer. The header stays hidden by a
 * negative top padding equal to its measured height; touch moves shrink that padding by half the
 * finger travel and drive a header state machine, and releasing past the header height starts a
 * refresh that calls the listener's onRefresh. A footer click, or scrolling to the end when
 * auto-load is on, calls onLoadMore. While either side is loading, gestures and the other action
 * are ignored until the caller ends it with resetRefreshState, resetHeader or resetFooter. The
 * scroll callbacks record the first and last visible positions that the touch and scroll-state
 * logic rely on.
 */
package com.belleno.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Method;

import unnamed.DateUtils;
import unnamed.ResourceIds;

public class DragGridView extends GridViewWithHeaderAndFooter implements
        View.OnClickListener, AbsListView.OnScrollListener {

  /**
   * Finger travel is divided by this, so a 200 px drag reveals 100 px of header.
   */
  private static final int DRAG_DIVISOR = 2;

  /**
   * 头部view
   */
  private View headerView;
  /**
   * 头部view高度
   */
  private int headerHeight;
  /**
   * 头部view的宽度
   */
  private int headerWidth;

  /**
   * 脚view
   **/
  private View footerView;
  /**
   * 脚view
   **/
  private View footerClickView;
  /**
   * 加载更多
   **/
  private TextView footerText;
  private TextView footerSubText;

  /**
   * 脚步进度View
   **/
  private View footerProgressView;

  /**
   * 是否测量扩展高度
   **/
  private boolean measureExpanded = false;

  private OnRefreshListener refreshListener;

  /**
   * 尾部是否隐藏
   **/
  private boolean footerHidden = false;
  /**
   * 头部是否隐藏
   **/
  private boolean headerHidden = false;

  /**
   * 第一个可见的条目
   **/
  private int firstVisibleItem = INVALID_POSITION;
  /**
   * 最后一个可见条目
   **/
  private int lastVisibleItem = 0;
  /**
   * 自动加载更多?
   **/
  private boolean autoLoadMore = false;
  /**
   * 自动刷新?
   **/
  private boolean autoRefresh = false;

  /**
   * True once a gesture has begun while the first row is visible; touchStartY is only recorded at
   * that moment.
   */
  private boolean isPulling = false;

  private HeaderState headerState = HeaderState.LV_NORMAL;
  private FooterState footerState = FooterState.LV_NORMAL;

  private int touchStartY;
  private int touchCurrentY;

  private Animation flipUpAnimation;
  private Animation flipDownAnimation;

  private ImageView headerArrow;
  private int headerArrowRes = DragListView.arrowImageRes;
  private TextView headerTipText;
  private TextView lastUpdateText;
  private ProgressBar headerProgress;

  /**
   * Set when a drag goes back from release to pull, so the arrow plays its rotate-back animation
   * once.
   */
  private boolean headerFlipped = false;
  /**
   * Cleared when a pull is pushed back above its start, so the grid does not scroll for the rest
   * of that gesture; reset on finger up.
   */
  private boolean passTouchThrough = true;

  private String footerNormalText = "";
  private String headerLoadingText = "";
  private String footerOverText = "";
  private String pullDownText = "";
  private String releaseText = "";
  private String lastUpdatePrefix = "";

  private enum HeaderState {
    LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING,
  }

  private enum FooterState {
    LV_NORMAL, LV_LOADING, LV_OVER
  }

  public DragGridView(Context context) {
    super(context, null);
    initViews(context);
  }

  public DragGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public String getPullDownText() {
    return pullDownText;
  }

  public void setList_view_down_move(String list_view_down_move) {
    this.pullDownText = list_view_down_move;
  }

  public String getListViewLoadMove() {
    return releaseText;
  }

  public void setList_view_load_move(String list_view_load_move) {
    this.releaseText = list_view_load_move;
  }

  public void setOnRefreshListener(OnRefreshListener onRefreshLoadingMoreListener) {
    refreshListener = onRefreshLoadingMoreListener;
  }

  /**
   * Strings are loaded first because the header and footer setup reads them.
   */
  private void initViews(Context context) {
    loadStrings(context);
    setupHeader(context, DateUtils.getCurrentHourMinute());
    setupFooter(context);
    setOnScrollListener(this);

  }

  /**
   * Any failure is only printed, and the remaining strings keep their initial values.
   */
  private void loadStrings(Context context) {
    try {
      footerNormalText = context.getString(ResourceIds.string.footer_normal);
      headerLoadingText = context.getString(ResourceIds.string.header_loading);
      footerOverText = context.getString(ResourceIds.string.footer_over);
      pullDownText = context.getString(ResourceIds.string.list_view_down_move);
      releaseText = context.getString(ResourceIds.string.list_view_load_move);
      lastUpdatePrefix = context.getString(ResourceIds.string.last_update_prefix);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The header is measured before it is attached so its height is known; e.g. a height of 120
   * gives a top padding of -120, which hides it fully.
   */
  private void setupHeader(Context context, final String time) {
    LayoutInflater inflater = LayoutInflater.from(context);
    headerView = inflater.inflate(ResourceIds.layout.drag_header, null);

    headerArrow = (ImageView) headerView.findViewById(ResourceIds.id.header_arrow);
    headerArrow.setImageResource(DragListView.arrowImageRes);
    headerArrow.setMinimumWidth(60);

    headerProgress = (ProgressBar) headerView.findViewById(ResourceIds.id.header_progress);
    headerTipText = (TextView) headerView.findViewById(ResourceIds.id.header_tip_text);
    lastUpdateText = (TextView) headerView.findViewById(ResourceIds.id.last_update_text);
    headerTipText.setTextColor(DragListView.textColor);
    lastUpdateText.setTextColor(DragListView.textColor);

    setLastUpdateText(time);
    measureChild(headerView);

    headerWidth = headerView.getMeasuredWidth();
    headerHeight = headerView.getMeasuredHeight();

    addHeaderView(headerView, null, false);
    headerView.setPadding(0, headerHeight * -1, 0, 0);

    refreshAdapter();
    initAnimations();
  }

  private void setLastUpdateText(final String time) {
    lastUpdateText.setText(lastUpdatePrefix + ": " + time);
  }

  /**
   * 设置最近更新时间
   * 
   * @param time
   */
  public void setLastUpdateTime(final String time) {
    // Going through updateHandler lets callers on another thread update the text; the Handler is
    // bound to the thread that built the view.
    final Message msgMessage = new Message();
    msgMessage.obj = time;
    updateHandler.sendMessage(msgMessage);
  }

  private Handler updateHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      setLastUpdateText((String) msg.obj);
    }

  };

  private void setupFooter(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    footerView = inflater.inflate(ResourceIds.layout.drag_footer, null);
    footerClickView = footerView.findViewById(ResourceIds.id.footer_click_view);
    footerText = (TextView) footerView.findViewById(ResourceIds.id.footer_text);
    footerSubText = (TextView) footerView.findViewById(ResourceIds.id.footer_sub_text);
    footerProgressView = footerView.findViewById(ResourceIds.id.footer_progress_view);
    footerClickView.setOnClickListener(this);
    footerText.setTextColor(DragListView.textColor);
    footerSubText.setTextColor(DragListView.textColor);
    addFooterView(footerView);
  }

  /**
   * 动态设置字体颜色
   * 
   * @param textColor
   *          16进制颜色值，例如0xFFD8D8D8l
   */
  public void setTextColor(final int textColor) {
    headerTipText.setTextColor(textColor);
    lastUpdateText.setTextColor(textColor);
    footerText.setTextColor(textColor);
    footerSubText.setTextColor(textColor);
  }

  /**
   * 动态设置图片
   * 
   * @param image
   */
  public void setImageView(final int image) {
    headerArrowRes = image;
    headerArrow.setImageResource(image);
  }

  private void initAnimations() {
    float pivotValue = 0.5f;
    flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, pivotValue,
            Animation.RELATIVE_TO_SELF, pivotValue);
    flipUpAnimation.setInterpolator(new LinearInterpolator());
    flipUpAnimation.setDuration(250);
    flipUpAnimation.setFillAfter(true);

    flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, pivotValue,
            Animation.RELATIVE_TO_SELF, pivotValue);
    flipDownAnimation.setInterpolator(new LinearInterpolator());
    flipDownAnimation.setDuration(250);
    flipDownAnimation.setFillAfter(true);
  }

  /**
   * Height is exact when the layout params give a positive height, otherwise unspecified so the
   * view reports its natural height.
   */
  private void measureChild(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // With the header hidden, no pull is tracked and touches only reach the grid.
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

    return passTouchThrough ? super.onTouchEvent(ev) : true;
  }

  void onTouchDown(MotionEvent event) {
    // A pull can only start when the first row is on screen.
    if (!isPulling && firstVisibleItem == 0) {
      touchStartY = (int) event.getY();
      isPulling = true;
    }

  }

  void onTouchMove(MotionEvent event) {

    touchCurrentY = (int) event.getY();
    // Also starting here lets a drag that scrolled the grid to the top keep going as a pull from
    // that point.
    if (!isPulling && firstVisibleItem == 0) {
      touchStartY = (int) event.getY();
      isPulling = true;
    }

    if (isPulling && headerState != HeaderState.LV_LOADING
            && footerState != FooterState.LV_LOADING) {
      // E.g. start 100, current 340 gives offset 120; with a header height of 100 the padding
      // becomes 20 and the state moves to release.
      int offset = (touchCurrentY - touchStartY) / DRAG_DIVISOR;

      switch (headerState) {
        case LV_NORMAL:
          if (offset > 0) {
            headerView.setPadding(0, offset - headerHeight, 0, 0);
            refreshAdapter();

            setHeaderState(HeaderState.LV_PULL_REFRESH);
          }
          break;
        case LV_PULL_REFRESH:
          // Keeps the grid pinned at the top while the header grows.
          setSelection(0);
          headerView.setPadding(0, offset - headerHeight, 0, 0);
          refreshAdapter();
          // Dragged back above the start point: the pull ends and the grid stops receiving this
          // gesture.
          if (offset < 0) {
            passTouchThrough = false;
            setHeaderState(HeaderState.LV_NORMAL);
          } else if (offset > headerHeight) {
            setHeaderState(HeaderState.LV_RELEASE_REFRESH);
          }
          break;
        case LV_RELEASE_REFRESH:
          setSelection(0);
          headerView.setPadding(0, offset - headerHeight, 0, 0);
          refreshAdapter();
          // Moving back within the header height returns to pull, and headerFlipped makes the
          // arrow rotate back.
          if (offset >= 0 && offset <= headerHeight) {
            headerFlipped = true;
            setHeaderState(HeaderState.LV_PULL_REFRESH);
          } else if (offset < 0) {
            setHeaderState(HeaderState.LV_NORMAL);
          }
          break;
      }
    }
  }

  public void onTouchUp(MotionEvent event) {
    isPulling = false;
    passTouchThrough = true;
    headerFlipped = false;

    // During loading, lifting the finger leaves the header where it is.
    if (headerState == HeaderState.LV_LOADING || footerState == FooterState.LV_LOADING) {
      return;
    }

    switch (headerState) {
      // Released before the threshold, so the header is hidden again.
      case LV_PULL_REFRESH:
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        refreshAdapter();
        setHeaderState(HeaderState.LV_NORMAL);
        break;

      case LV_RELEASE_REFRESH:
        startRefresh();
        break;
    }
  }

  /**
   * The views are updated first and the new state is stored last.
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
        headerTipText.setText(pullDownText);
        headerArrow.clearAnimation();
        if (headerFlipped) {
          headerFlipped = false;
          headerArrow.clearAnimation();
          headerArrow.startAnimation(flipDownAnimation);
        }
        break;
      case LV_RELEASE_REFRESH:
        headerProgress.setVisibility(View.GONE);
        headerArrow.setVisibility(View.VISIBLE);
        headerTipText.setText(releaseText);
        headerArrow.clearAnimation();
        headerArrow.startAnimation(flipUpAnimation);
        break;
      case LV_LOADING:
        headerProgress.setVisibility(View.VISIBLE);
        headerArrow.clearAnimation();
        headerArrow.setVisibility(View.GONE);
        headerTipText.setText(headerLoadingText);
        break;
      default:
        return;
    }
    headerState = state;
  }

  /**
   * Zero padding shows the whole header while loading; also used by auto-refresh from the scroll
   * listener.
   */
  public void startRefresh() {
    if (headerState == HeaderState.LV_LOADING || footerState == FooterState.LV_LOADING) {
      return;
    }

    headerView.setPadding(0, 0, 0, 0);
    refreshAdapter();
    setHeaderState(HeaderState.LV_LOADING);
    notifyRefresh();
  }

  private void notifyRefresh() {
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  // Refresh complete
  public void resetRefreshState() {
    resetHeader();
    resetFooter();
  }

  public void resetHeader() {
    headerView.setPadding(0, headerHeight * -1, 0, 0);
    refreshAdapter();
    setHeaderState(HeaderState.LV_NORMAL);
  }

  public void resetFooter() {
    setFooterOver(false);
  }

  /**
   * In the over state loadMore does nothing, because it only acts from the normal state.
   */
  public void setFooterOver(final boolean over) {
    if (over) {
      setFooterState(FooterState.LV_OVER);
    } else {
      setFooterState(FooterState.LV_NORMAL);
    }
  }

  private void setFooterState(FooterState state) {
    switch (state) {
      case LV_NORMAL:
        footerProgressView.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(footerNormalText);
        break;
      case LV_LOADING:
        footerProgressView.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.GONE);
        break;
      case LV_OVER:
        footerProgressView.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(footerOverText);
    }
    footerState = state;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (headerState == HeaderState.LV_LOADING || footerState == FooterState.LV_LOADING) {
      return;
    }

    // Load-more is checked first, so it wins when both ends are visible; e.g. an adapter count of
    // 20 needs last visible position 19.
    if (lastVisibleItem == getAdapter().getCount() - 1 && autoLoadMore && !footerHidden) {
      loadMore();
    } else if (firstVisibleItem == 0 && autoRefresh && !headerHidden) {
      startRefresh();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
    this.firstVisibleItem = firstVisibleItem;
    // E.g. first 8 with 6 visible gives last visible position 13.
    this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
  }

  @Override
  public void onClick(View v) {
    loadMore();
  }

  /**
   * Only the normal footer state starts a load, so repeated clicks while loading or after the over
   * state are ignored.
   */
  public void loadMore() {
    if (headerState == HeaderState.LV_LOADING) {
      return;
    }

    if (null != refreshListener && footerState == FooterState.LV_NORMAL) {
      setFooterState(FooterState.LV_LOADING);
      refreshListener.onLoadMore();
    }
  }

  public interface OnRefreshListener {

    /**
     * Called when the list should be refreshed.
     */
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
   * 隐藏尾部
   */
  public void hideFooter() {
    // The flag keeps a second call from removing the footer again.
    if (!footerHidden) {
      footerHidden = true;
      removeFooterView(footerView);
      // The library leaves the view in its full-width wrapper; it is taken out so that it can be
      // added again.
      ((ViewGroup) footerView.getParent()).removeView(footerView);
    }
  }

  /**
   * 显示尾部
   */
  public void showFooter() {
    if (footerHidden) {
      footerHidden = false;
      addFooterView(footerView);
    }
  }

  /**
   * 隐藏头部
   */
  public void hideHeader() {
    if (!headerHidden) {
      headerHidden = true;
      removeHeaderView(headerView);
      // The library leaves the view in its full-width wrapper; it is taken out so that it can be
      // added again.
      ((ViewGroup) headerView.getParent()).removeView(headerView);
    }
  }

  /**
   * 显示头
   */
  public void showHeader() {
    if (headerHidden) {
      headerHidden = false;
      addHeaderView(headerView, null, false);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // MeasureSpec stores its mode in the top two bits, so the size is shifted right by 2; AT_MOST
    // with this size makes the grid measure all its rows.
    if (measureExpanded) {
      int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
              View.MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * 是否自动加载更多
   */
  public boolean isAutoLoadMore() {
    return autoLoadMore;
  }

  public void setAutoLoadMore(boolean autoLoadMore) {
    this.autoLoadMore = autoLoadMore;
  }

  public boolean isAutoRefresh() {
    return autoRefresh;
  }

  public void setAutoRefresh(boolean autoRefresh) {
    this.autoRefresh = autoRefresh;
  }

  /**
   * 刷新适配器
   */
  private void refreshAdapter() {
    // Called after each header padding change so the grid lays out its header again.
    ListAdapter adapter = getAdapter();
    if (null != adapter) {
      // The wrapper adapter's class is not public; its public notifyDataSetChanged is reached
      // through reflection.
      try {
        // getMethod also finds public methods inherited from superclasses; any reflection failure
        // is rethrown unchecked.
        Method notify = adapter.getClass().getMethod("notifyDataSetChanged");
        notify.setAccessible(true);
        notify.invoke(adapter);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

}

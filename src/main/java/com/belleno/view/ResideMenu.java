package com.belleno.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import unnamed.ResourceIds;
import com.nineoldandroids.view.ViewHelper;

/**
 * Side menu drawn behind the activity content. attachToActivity moves the window content into an
 * ActivityContainer. Opening a menu scales that container down or, in move mode, slides it
 * sideways.
 */
public class ResideMenu extends FrameLayout {

	/**
	 * Constants which represent the drawer occurs in the user interface.
	 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	/**
	 * Touch states used while handling swipes.
	 */
	private static final int STATE_SWIPING = 2;
	private static final int STATE_IDLE = 3;
	private static final int STATE_FINISHED = 4;
	/**
	 * STATE_VERTICAL and STATE_FINISHED both stop swipe handling until the next ACTION_DOWN resets
	 * the state to STATE_IDLE.
	 */
	private static final int STATE_VERTICAL = 5;
	/**
	 * Touch position at the last ACTION_DOWN.
	 */
	private float startX, startY;
	/**
	 * Views, which need to animate during translation.
	 */
	private ImageView shadowImage, backgroundImage;
	private LinearLayout leftMenuLayout, rightMenuLayout;
	/**
	 * The attached activity.
	 */
	private Activity activity;
	/**
	 * Parent view which holds the ActivityContainer object.
	 */
	private ViewGroup decorView;
	/**
	 * A view which will be drawn above menu view, used for
	 * state management.
	 */
	private ActivityContainer activityContainer;
	/**
	 * Currently active menu view.
	 */
	private ScrollView currentScrollView, leftScrollView, rightScrollView;
	/**
	 * The x and y scale offsets for shadow image.
	 */
	private float shadowOffsetX, shadowOffsetY;
	private GestureDetector gestureDetector;
	/**
	 * Menu items of the left and right menu.
	 */
	private List<ResideMenuItem> leftMenuItems, rightMenuItems;
	/**
	 * Views, which user can ignore for touch detecting.
	 */
	private List<View> ignoredViews;
	/**
	 * Visibility state of the menu.
	 */
	private boolean opened;
	/**
	 * Listener notified when the menu opens or closes.
	 */
	private MenuListener menuListener;
	/**
	 * Help-fields which used at moment when user scrolling menu.
	 */
	private float lastRawX;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private boolean ignoreTouch = false;
	private int direction = DIRECTION_LEFT;
	private int touchState = STATE_IDLE;
	private List<Integer> disabledDirections = new ArrayList<Integer>();
	/**
	 * Scale of the content when the menu is fully open; calculateTargetScale never lets a swipe go
	 * below it.
	 */
	private float scaleValue = 0.8F;
	private boolean isMove = false;
	/**
	 * Both values are computed once, on first use; 0 means not yet computed.
	 */
	private float activityTranslation = 0.0f;
	private float translationDivisor = 0.0f;

	public ResideMenu(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Requires attachToActivity first. Example: a screen width of 1080 with scaleValue 0.8 gives
	 * activityTranslation = 1080 × 0.7 = 756 and translationDivisor = 756 / 0.2 = 3780, so
	 * getCurrentScale maps a translation of 756 back to 0.8. The results are cached; a later
	 * setScaleValue or rotation does not recompute them.
	 */
	private void calculateTranslation() {
		if (activityTranslation == 0.0f) {
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			activityTranslation = screenWidth * (scaleValue - 0.1f);
			translationDivisor = activityTranslation / (1.0f - scaleValue);
		}
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.layout.reside_menu, this);
		leftScrollView = (ScrollView) findViewById(ResourceIds.id.left_scroll_view);
		rightScrollView = (ScrollView) findViewById(ResourceIds.id.right_scroll_view);
		shadowImage = (ImageView) findViewById(ResourceIds.id.shadow_image);
		leftMenuLayout = (LinearLayout) findViewById(ResourceIds.id.left_menu_layout);
		rightMenuLayout = (LinearLayout) findViewById(ResourceIds.id.right_menu_layout);
		backgroundImage = (ImageView) findViewById(ResourceIds.id.background_image);
	}

	/**
	 * Use this method to attach menu to an activity.
	 * 
	 * @param activity
	 */
	public void attachToActivity(Activity activity) {
		attachToActivity(activity, false);
	}

	/**
	 * Use this method to attach menu to an activity.
	 * 
	 * @param activity
	 * @param move
	 *            true to move the content sideways instead of scaling it
	 */
	public void attachToActivity(Activity activity, boolean move) {
		this.isMove = move;
		// wrapActivityContent must run first, because it sets the activity, decorView and
		// activityContainer that the following calls use.
		wrapActivityContent(activity);
		updateShadowOffsets();
		// Index 0 puts the menu below activityContainer, so the content is drawn over it.
		decorView.addView(this, 0);
		applyActivityPadding();
	}

	/**
	 * Move the activity content from the window decor into a container and
	 * detach the menu scroll views from their parent.
	 * 
	 * @param activity
	 */
	private void wrapActivityContent(Activity activity) {
		this.activity = activity;
		this.leftMenuItems = new ArrayList<ResideMenuItem>();
		this.rightMenuItems = new ArrayList<ResideMenuItem>();
		this.ignoredViews = new ArrayList<View>();
		this.decorView = (ViewGroup) activity.getWindow().getDecorView();
		this.activityContainer = new ActivityContainer(activity);
		// The decor view's first child is moved into the container, and the container is then
		// added to the decor in its place.
		View mContent = decorView.getChildAt(0);
		this.decorView.removeViewAt(0);
		this.activityContainer.setContent(mContent);
		this.decorView.addView(activityContainer);

		// Both scroll views must share one parent. They stay detached until
		// attachCurrentScrollView adds the active one.
		ViewGroup parent = (ViewGroup) leftScrollView.getParent();
		parent.removeView(leftScrollView);
		parent.removeView(rightScrollView);
	}

	/**
	 * Set x and y axes offsets.
	 */
	private void updateShadowOffsets() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shadowOffsetX = 0.034F;
			shadowOffsetY = 0.12F;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			shadowOffsetX = 0.06F;
			shadowOffsetY = 0.07F;
		}
		shadowOffsetX = 0f;
		shadowOffsetY = 0f;
	}

	public void setBackground(int imageResrouce) {
		backgroundImage.setImageResource(imageResrouce);
	}

	public void setShadowVisible(boolean isVisible) {
		if (isVisible)
			shadowImage.setImageResource(ResourceIds.drawable.shadow);
		else
			shadowImage.setImageBitmap(null);
	}

	/**
	 * Adds a new item to the menu.
	 * 
	 * @param menuItem
	 *            the item
	 */
	public void addMenuItem(ResideMenuItem menuItem) {
		// Any direction other than DIRECTION_LEFT goes to the right menu.
		if (menuItem.getDirection() == DIRECTION_LEFT) {
			this.leftMenuItems.add(menuItem);
			leftMenuLayout.addView(menuItem);
		} else {
			this.rightMenuItems.add(menuItem);
			rightMenuLayout.addView(menuItem);
		}
	}

	/**
	 * Sets menu items.
	 * 
	 * @param menuItems
	 *            the menu items
	 */
	@Deprecated
	public void setMenuItems(List<ResideMenuItem> menuItems) {
		this.leftMenuItems = menuItems;
		refreshMenuItems();
	}

	/**
	 * Sets menu items.
	 * 
	 * @param menuItems
	 * @param direction
	 */
	public void setMenuItems(List<ResideMenuItem> menuItems, int direction) {
		if (direction == DIRECTION_LEFT)
			this.leftMenuItems = menuItems;
		else
			this.rightMenuItems = menuItems;
		refreshMenuItems();
	}

	/**
	 * Reads both lists, so both must be non-null; attachToActivity creates them.
	 */
	private void refreshMenuItems() {
		this.leftMenuLayout.removeAllViews();
		this.rightMenuLayout.removeAllViews();
		for (int i = 0; i < leftMenuItems.size(); i++) {
			this.leftMenuLayout.addView(leftMenuItems.get(i), i);
		}
		for (int i = 0; i < this.rightMenuItems.size(); i++) {
			this.rightMenuLayout.addView(this.rightMenuItems.get(i), i);
		}
	}

	@Deprecated
	public List<ResideMenuItem> getMenuItems() {
		return leftMenuItems;
	}

	public List<ResideMenuItem> getMenuItems(int direction) {
		return direction == DIRECTION_LEFT ? leftMenuItems : rightMenuItems;
	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public MenuListener getMenuListener() {
		return menuListener;
	}

	/**
	 * Copy the padding of the activity container.
	 */
	private void applyActivityPadding() {
		this.setPadding(activityContainer.getPaddingLeft(),
				activityContainer.getPaddingTop(),
				activityContainer.getPaddingRight(),
				activityContainer.getPaddingBottom());
	}

	/**
	 * Opens menu with default animation (250ms)
	 * 
	 * @param direction
	 */
	public void openMenu(int direction) {
		showMenu(direction, 250);
	}

	/**
	 * Open the menu.
	 * 
	 * @param duration
	 * @param direction
	 */
	private void showMenu(int direction, int duration) {
		// setupScrollView chooses currentScrollView and sets the pivots that the animations below
		// depend on.
		calculateTranslation();
		setupScrollView(direction);
		opened = true;
		AnimatorSet scaleDown_activity;
		if (isMove)
			scaleDown_activity = createTranslateAnimation(
					activityContainer, activityTranslation, duration);
		else
			scaleDown_activity = createScaleDownAnimation(
					activityContainer, scaleValue, scaleValue, duration);
		AnimatorSet scaleDown_shadow = createScaleDownAnimation(
				shadowImage, scaleValue
						+ shadowOffsetX, scaleValue + shadowOffsetY, duration);
		AnimatorSet alpha_menu = createAlphaAnimation(
				currentScrollView, 1.0F, duration);
		// On the opening path the listener sits on the shadow animation. It attaches the menu view
		// at the start and blocks content touches at the end.
		scaleDown_shadow.addListener(animationListener);

		scaleDown_activity.playTogether(scaleDown_shadow);
		scaleDown_activity.playTogether(alpha_menu);
		if (!isMove) {
			AnimatorSet scaleDown_menu = createScaleDownAnimation(
					currentScrollView, 1.0F, 1.0F, duration);
			scaleDown_activity.playTogether(scaleDown_menu);
		}
		scaleDown_activity.start();
	}

	/**
	 * Closes menu with default animation (250ms)
	 */
	public void closeMenu() {
		hideMenu(250);
	}

	/**
	 * Close menu.
	 * 
	 * @param duration
	 */
	private void hideMenu(int duration) {
		calculateTranslation();
		opened = false;
		AnimatorSet scaleUp_activity;
		if (isMove)
			scaleUp_activity = createTranslateAnimation(
					activityContainer, 0f, duration);
		else
			scaleUp_activity = createScaleUpAnimation(activityContainer, 1.0F,
					1.0F, duration);
		AnimatorSet scaleUp_shadow = createScaleUpAnimation(shadowImage, 1.0F, 1.0F,
				duration);
		// On the closing path the listener sits on the activity animation. At the end it removes
		// the menu view and calls onMenuClosed.
		scaleUp_activity.addListener(animationListener);
		scaleUp_activity.playTogether(scaleUp_shadow);
		// In move mode the menu's alpha is not animated back; the view is simply removed when the
		// animation ends.
		if (!isMove) {
			AnimatorSet alpha_menu = createAlphaAnimation(
					currentScrollView, 0, duration);
			scaleUp_activity.playTogether(alpha_menu);
		}
		scaleUp_activity.start();
	}

	/**
	 * Disables swiping in the given direction.
	 * 
	 * @param direction
	 */
	@Deprecated
	public void setDirectionDisable(int direction) {
		disabledDirections.add(direction);
	}
	
	/**
	 * Disables swiping in the given direction.
	 * 
	 * @param direction
	 */
	public void setSwipeDirectionDisable(int direction) {
		// Duplicates are allowed; isDirectionDisabled only checks membership.
		disabledDirections.add(direction);
	}

	private boolean isDirectionDisabled(int direction) {
		return disabledDirections.contains(direction);
	}

	/**
	 * Set up current scrollView depending on the direction.
	 */
	private void setupScrollView(int direction) {
		// The content pivot lies far off screen: 3.5 widths to the right for the left menu and 2.5
		// widths to the left for the right menu. Scaling therefore also shifts the content
		// sideways. With a width of 1080, the left pivot is at x = 3780.
		int screenWidth = getScreenWidth();
		float pivotY = getScreenHeight() * 0.5f;
		float pivotX = 0;
		if (direction == DIRECTION_LEFT) {
			currentScrollView = leftScrollView;
			pivotX = screenWidth * 3.5f;
			ViewHelper.setPivotX(currentScrollView, 0.0f);
		} else {
			currentScrollView = rightScrollView;
			pivotX = screenWidth * -2.5f;
			ViewHelper.setPivotX(currentScrollView, currentScrollView.getWidth());
		}
		ViewHelper.setPivotY(currentScrollView,
				currentScrollView.getHeight() / 2);
		ViewHelper.setPivotX(activityContainer, pivotX);
		ViewHelper.setPivotY(activityContainer, pivotY);
		ViewHelper.setPivotX(shadowImage, pivotX);
		ViewHelper.setPivotY(shadowImage, pivotY);
		// dispatchTouchEvent reads direction to check for a disabled swipe and to flip the sign of
		// the drag.
		this.direction = direction;
	}

	/**
	 * Return the opened state of the menu visible
	 * 
	 * @return
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * Create an animation which moves the target horizontally.
	 * 
	 * @param target
	 * @param translationX
	 * @param duration
	 * @return
	 */

	private AnimatorSet createTranslateAnimation(View target,
			float translationX, int duration) {
		AnimatorSet scaleDown = new AnimatorSet();
		Animator translation = ObjectAnimator.ofFloat(target,
				"TranslationX", translationX);
		scaleDown.playTogether(translation);
		scaleDown.setInterpolator(AnimationUtils.loadInterpolator(activity,
				android.R.anim.decelerate_interpolator));
		scaleDown.setDuration(duration);
		return scaleDown;
	}

	private AnimatorSet createScaleDownAnimation(View target,
			float targetScaleX, float targetScaleY, int duration) {
		AnimatorSet scaleDown = new AnimatorSet();
		Animator scaleX = ObjectAnimator.ofFloat(target, "scaleX", targetScaleX);
		Animator scaleY = ObjectAnimator.ofFloat(target, "scaleY", targetScaleY);
		scaleDown.playTogether(scaleX, scaleY);
		scaleDown.setInterpolator(AnimationUtils.loadInterpolator(activity,
				android.R.anim.decelerate_interpolator));
		scaleDown.setDuration(duration);

		return scaleDown;
	}

	/**
	 * Create an animation which scale in Activity content.
	 * 
	 * @param target
	 * @param targetScaleX
	 * @param targetScaleY
	 * @return
	 */
	private AnimatorSet createScaleUpAnimation(View target, float targetScaleX,
			float targetScaleY, int duration) {
		// Unlike createScaleDownAnimation, this sets no interpolator.
		AnimatorSet scaleUp = new AnimatorSet();
		Animator scaleX = ObjectAnimator.ofFloat(target, "scaleX",
				targetScaleX);
		Animator scaleY = ObjectAnimator.ofFloat(target, "scaleY",
				targetScaleY);
		scaleUp.playTogether(scaleX, scaleY);
		scaleUp.setDuration(duration);
		return scaleUp;
	}

	private AnimatorSet createAlphaAnimation(View target, float alpha, int duration) {
		AnimatorSet alphaAnimation = new AnimatorSet();
		Animator fade = ObjectAnimator.ofFloat(target, "alpha", alpha);
		alphaAnimation.playTogether(fade);
		alphaAnimation.setDuration(duration);
		return alphaAnimation;
	}

	/**
	 * Updates the activity container and the menu view when an open or
	 * close animation starts or ends.
	 */
	private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
		// While the menu is open, the container blocks touches and a click on it closes the menu.
		public void onAnimationEnd(Animator animation) {
			if (isOpened()) {
				activityContainer.setTouchDisabled(true);
				activityContainer.setOnClickListener(shadowClickListener);
			} else {
				activityContainer.setTouchDisabled(false);
				activityContainer.setOnClickListener(null);
				removeCurrentScrollView();
				if (menuListener != null) {
					menuListener.onMenuClosed();
				}
			}
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// The menu view is attached as the opening animation starts, so its fade-in is
			// visible.
			if (isOpened()) {
				attachCurrentScrollView();
				if (menuListener != null) {
					menuListener.onMenuOpened();
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};

	private OnClickListener shadowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isOpened()) {
				closeMenu();
			}
		}
	};

	/**
	 * You can disable certain views from intercepting touch
	 * events. This will enable these views to react on
	 * touch events independently of ResideMenu component.
	 * 
	 * @param v
	 *            the view which will not intercept touch events
	 */
	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	/**
	 * Removes the ignored view.
	 * 
	 * @param v
	 *            the ignored view
	 */
	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	/**
	 * Clear ignored view list.
	 */
	public void clearIgnoredViews() {
		ignoredViews.clear();
	}

	/**
	 * Checks whether the motion event lies inside one of the ignored views.
	 * 
	 * @param ev
	 * @return true if the event is inside an ignored view.
	 */
	private boolean isInsideIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			v.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY()))
				return true;
		}
		return false;
	}

	/**
	 * Dragging left (x decreasing) selects the right menu; dragging right selects the left menu.
	 */
	private void updateDirectionFromX(float currentRawX) {
		if (currentRawX < lastRawX)
			setupScrollView(DIRECTION_RIGHT);
		else
			setupScrollView(DIRECTION_LEFT);
	}
	
	/**
	 * Turns the move-mode translation into an equivalent scale. A translation of 0 gives 1.0; with
	 * a divisor of 3780, a translation of 756 gives 0.8. If calculateTranslation has not run, the
	 * divisor is 0 and the float division yields NaN or infinity instead of throwing.
	 */
	private float getCurrentScale()
	{
		float translationX = ViewHelper.getTranslationX(activityContainer);
		return 1.0f - translationX / translationDivisor;
	}

	/**
	 * A drag across the full screen width changes the scale by 0.55. Example: with a width of
	 * 1080, dragging 108 px right toward the left menu gives 0.055, so a scale of 1.0 becomes
	 * 0.945. The result is clamped to the range from max(0.5, scaleValue) to 1.0.
	 */
	private float calculateTargetScale(float currentRawX) {
		float scaleFloatX = ((currentRawX - lastRawX) / getScreenWidth()) * 0.55f;
		// For the right menu a leftward drag has a negative delta but must shrink the content, so
		// the sign is flipped.
		scaleFloatX = direction == DIRECTION_RIGHT ? -scaleFloatX : scaleFloatX;

		if (isMove) {
			scaleFloatX = getCurrentScale() - scaleFloatX;
		}else{
			scaleFloatX = ViewHelper.getScaleX(activityContainer) - scaleFloatX;
		}
		scaleFloatX = scaleFloatX > 1.0f ? 1.0f : scaleFloatX;
		scaleFloatX = scaleFloatX < 0.5f ? 0.5f : scaleFloatX;
		if (scaleFloatX < scaleValue) {
			scaleFloatX = scaleValue;
		}
		return scaleFloatX;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events reach the content only while no swipe is in progress.
		calculateTranslation();
		// The current scale in both modes (1.0 means closed). It is
		// read before this event's movement is applied.
		float currentScale = 0f;
		if (touchState != STATE_SWIPING)
			activityContainer.dispatchTouchEvent(ev);
		if(isMove){
			currentScale = getCurrentScale();
		}else{
			currentScale = ViewHelper.getScaleX(activityContainer);
		}
		// Direction is chosen again only while fully closed, so a drag cannot switch menus
		// mid-swipe.
		if (currentScale == 1.0F)
			updateDirectionFromX(ev.getRawX());

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			// A touch starting on an ignored view is passed through only while the menu is closed.
			ignoreTouch = isInsideIgnoredView(ev) && !isOpened();
			touchState = STATE_IDLE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (ignoreTouch || isDirectionDisabled(direction))
				break;
			if (touchState != STATE_IDLE && touchState != STATE_SWIPING)
				break;
			int xOffset = (int) (ev.getX() - startX);
			int yOffset = (int) (ev.getY() - startY);

			if (touchState == STATE_IDLE) {
				// A vertical move of more than 25 px, seen before any horizontal move of more than
				// 50 px, locks the gesture as vertical until the next ACTION_DOWN.
				if (yOffset > 25 || yOffset < -25) {
					touchState = STATE_VERTICAL;
					break;
				} else if (xOffset < -50 || xOffset > 50) {
					// Turning the event into ACTION_CANCEL before super.dispatchTouchEvent makes
					// this view's children drop the gesture. The content already received the
					// original move above.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					touchState = STATE_SWIPING;
					break;
				} else
					break;
			}
			if (touchState == STATE_SWIPING) {
				// The menu view is attached once the content has shrunk below 0.95.
				if (currentScale < 0.95)
					attachCurrentScrollView();
				float scaleFloatX = calculateTargetScale(ev.getRawX());
				if (isMove) {
					ViewHelper.setTranslationX(activityContainer, (1.0f - scaleFloatX)
							* translationDivisor);
				} else {
					ViewHelper.setScaleX(activityContainer, scaleFloatX);
					ViewHelper.setScaleY(activityContainer, scaleFloatX);
				}
				ViewHelper.setScaleX(shadowImage, scaleFloatX + shadowOffsetX);
				ViewHelper.setScaleY(shadowImage, scaleFloatX + shadowOffsetY);

				if (currentScrollView != null) {
					// Alpha = (1 - scale) × 4.5, so a scale of 0.8 gives 0.9.
					ViewHelper.setAlpha(currentScrollView, (1.0f - scaleFloatX) * 4.5f);
					if (!isMove) {
						if (direction == DIRECTION_LEFT) {
							ViewHelper.setPivotX(currentScrollView, 0.0f);
						} else {
							ViewHelper.setPivotX(currentScrollView, currentScrollView.getWidth());
						}
						ViewHelper.setPivotY(currentScrollView,
								currentScrollView.getHeight() / 2);

						// The menu reaches full size at a content scale of 0.8 or below.
						float scale = 5.0f * (1.0f - scaleFloatX);
						if (scale > 1.0f)
							scale = 1.0f;
						ViewHelper.setScaleX(currentScrollView, scale);
						ViewHelper.setScaleY(currentScrollView, scale);
					}
				}
				// Updated here because the return skips the update at the end of the method.
				lastRawX = ev.getRawX();
				// Consumed swipe moves never reach super, so this view's children do not see them.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Only a finished swipe snaps the menu open or shut; taps and vertical moves leave it
			// as it is.
			if (ignoreTouch || touchState != STATE_SWIPING)
				break;
			touchState = STATE_FINISHED;
			if (isOpened()) {
				if (currentScale > 0.56f)
					closeMenu();
				else
					openMenu(direction);
			} else {
				if (currentScale < 0.94f)
					openMenu(direction);
				else
					closeMenu();
			}
			break;
		}

		lastRawX = ev.getRawX();
		return super.dispatchTouchEvent(ev);
	}

	public int getScreenHeight() {
		// Reads the metrics on every call, so the value follows rotation; requires an attached
		// activity.
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * The move-mode translation keeps the values cached on the first open or swipe, so this should
	 * be set before then.
	 */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/**
	 * An interface which allows listen to menu state
	 */
	public interface MenuListener {
		public void onMenuOpened();

		public void onMenuClosed();
	}

	private void attachCurrentScrollView() {
		// The parent check means repeated calls during a swipe add the view only once.
		if (currentScrollView != null
				&& currentScrollView.getParent() == null) {
			addView(currentScrollView);
		}

	}

	private void removeCurrentScrollView() {
		if (currentScrollView != null
				&& currentScrollView.getParent() != null) {
			removeView(currentScrollView);
		}
	}

	public LinearLayout getLeftMenuLayout() {
		return leftMenuLayout;
	}

	public LinearLayout getRightMenuLayout() {
		return rightMenuLayout;
	}
}

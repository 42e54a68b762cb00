/*
 * Keeps three lists indexed by adapter position: opened, openedRight and checked. resetItems must
 * size them to the row count before any other method indexes them. onTouch records the row on
 * down. startSwipe decides on the first clearly horizontal move whether a swipe starts and which
 * action it carries. Later moves translate the front view within bounds, and up or cancel either
 * runs the action or springs the view back. reveal and slide animate opening and closing. dismiss
 * queues rows, animateDismiss collapses them, and finishDismisses reports them once the last
 * collapse ends.
 */
package com.belleno.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener of DragListView's swipe rows. A horizontal swipe slides the row's front view
 * over its back view; on release past half of its way the row runs the action of that side
 * (reveal: open or close, dismiss, choice), else the front view springs back. Positions are those
 * of the list's adapter. Everything is told to the list through its notify methods.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	private final DragListView listView;
	private final int frontViewId;
	private final int backViewId;
	/**
	 * A horizontal move has to exceed this many pixels before it can start a swipe.
	 */
	private final int touchSlop;

	/**
	 * Duration of every slide and collapse; defaults to the platform's short animation time.
	 */
	private long animationTime;
	private float rightOffset = 0;
	private float leftOffset = 0;
	private int swipeActionLeft = DragListView.ACTION_NONE;
	private int swipeActionRight = DragListView.ACTION_NONE;
	private int swipeMode = DragListView.DRAG_BOTH;
	private boolean closeAllWhenListMoves = true;
	private boolean openOnLongPress = true;
	private int drawableChecked = 0;
	private int drawableUnchecked = 0;

	/**
	 * True while the row rests open.
	 */
	private List<Boolean> opened = new ArrayList<Boolean>();
	/**
	 * The side the row is open to, true for right; read only while opened is true for that row.
	 */
	private List<Boolean> openedRight = new ArrayList<Boolean>();
	/**
	 * Choice state per row, toggled by ACTION_CHOICE swipes.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();
	private List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
	/**
	 * Collapse animations still running; the one that brings this count to zero calls
	 * finishDismisses.
	 */
	private int runningDismisses = 0;

	/**
	 * True while the list is scrolled by touch; it blocks downs and new swipes.
	 */
	private boolean listMoving = false;
	/**
	 * Row of the tracked gesture, or INVALID_POSITION; it is set only by a down that found a front
	 * view.
	 */
	private int downPosition = DragListView.INVALID_POSITION;
	private float downX;
	private float downY;
	private View frontView;
	/**
	 * Turns true once startSwipe accepts a move, and stays so until up, cancel or resetState.
	 */
	private boolean swiping = false;
	private boolean swipingRight;
	/**
	 * Action that startSwipe picked for the gesture: REVEAL, DISMISS or CHOICE; endX and runAction
	 * read it.
	 */
	private int currentAction;

	private static class PendingDismiss {
		final int position;
		final View view;
		final int height;

		PendingDismiss(int position, View view) {
			this.position = position;
			this.view = view;
			// The layout height is saved so finishDismisses can restore it after the collapse; a
			// row off screen has no view and saves 0.
			this.height = view == null ? 0 : view.getLayoutParams().height;
		}
	}

	public SwipeTouchListener(DragListView listView, int frontViewId, int backViewId) {
		this.listView = listView;
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * Width of the front view left showing when a row is open to the right.
	 */
	public void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	/**
	 * Width of the front view left showing when a row is open to the left.
	 */
	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public int getSwipeActionLeft() {
		return swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public int getSwipeActionRight() {
		return swipeActionRight;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * When set, open rows close as soon as the list is scrolled by touch.
	 */
	public void setSwipeClosesAllItemsWhenListMoves(boolean closeAllWhenListMoves) {
		this.closeAllWhenListMoves = closeAllWhenListMoves;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/** Background of a chosen row's front view; 0 for none. */
	public void setSwipeDrawableChecked(int drawableChecked) {
		this.drawableChecked = drawableChecked;
	}

	/** Background of a front view that is not chosen; 0 for none. */
	public void setSwipeDrawableUnchecked(int drawableUnchecked) {
		this.drawableUnchecked = drawableUnchecked;
	}

	public boolean isSwipeEnabled() {
		return swipeMode != DragListView.DRAG_NONE;
	}

	/**
	 * Scroll callbacks for the list: a touch scroll stops new swipes and, when set, closes the
	 * open rows.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle and fling states clear the flag, so swipes can start again.
				listMoving = scrollState == SCROLL_STATE_TOUCH_SCROLL;
				if (listMoving && closeAllWhenListMoves) {
					closeOpenItems();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/**
	 * Gives a row's front view the clicks of the given position (a long press opens the row when
	 * so set).
	 */
	public void bindFrontView(View front, final int position) {
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.notifyFrontClicked(position);
			}
		});
		if (openOnLongPress) {
			front.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					openItem(position);
					return true;
				}
			});
		}
	}

	/**
	 * Shows a (recycled) front view as the position stands: open or closed, chosen or not.
	 */
	public void refreshFrontView(View front, int position) {
		// x is set outright, not animated, so a view reused for another row shows that row's state
		// at once.
		ViewHelper.setTranslationX(front, restingX(position));
		int drawable = checked.get(position) ? drawableChecked : drawableUnchecked;
		if (drawable != 0) {
			front.setBackgroundResource(drawable);
		}
	}

	public boolean isItemSwiped(int position) {
		return opened.get(position);
	}

	public List<Integer> getSelectedPositions() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(i)) {
				positions.add(i);
			}
		}
		return positions;
	}

	/**
	 * Number of chosen rows.
	 */
	public int getPendingItemCount() {
		// Counts by building the full list of chosen positions, one pass over every row.
		return getSelectedPositions().size();
	}

	public void resetSelection() {
		for (int i = 0; i < checked.size(); i++) {
			checked.set(i, false);
		}
	}

	/**
	 * Closes, chooses nothing and sizes the state to the adapter's rows.
	 */
	public void resetItems() {
		opened.clear();
		openedRight.clear();
		checked.clear();
		// rowCount is the adapter count less header and footer rows, so each index matches a
		// listener position; with no adapter the lists stay empty.
		for (int i = 0; i < rowCount(); i++) {
			opened.add(false);
			openedRight.add(false);
			checked.add(false);
		}
	}

	/**
	 * Drops the gesture in progress; a front view being swiped goes back to where it rests.
	 */
	public void resetState() {
		if (swiping) {
			// Only a swipe in progress has moved the front view; after a plain down it is still at
			// rest.
			ViewHelper.setTranslationX(frontView, restingX(downPosition));
		}
		swiping = false;
		downPosition = DragListView.INVALID_POSITION;
		frontView = null;
	}

	public void openItem(int position) {
		if (opened.get(position)) {
			return;
		}
		// Only DRAG_RIGHT opens to the right; every other mode, DRAG_BOTH included, opens to the
		// left.
		boolean right = swipeModeOf(position) == DragListView.DRAG_RIGHT;
		listView.notifyStartOpen(position, right);
		reveal(position, true, right);
	}

	public void closeItem(int position) {
		if (!opened.get(position)) {
			return;
		}
		// The side the row opened to is kept, so it closes back the same way.
		listView.notifyStartClose(position, openedRight.get(position));
		reveal(position, false, openedRight.get(position));
	}

	public void closeOpenItems() {
		// Rows off screen close too: reveal updates their state and fires the end events at once,
		// without a slide.
		for (int i = 0; i < opened.size(); i++) {
			if (opened.get(i)) {
				closeItem(i);
			}
		}
	}

	/**
	 * Marks the row to be dismissed.
	 *
	 * @return the row's child index in the list, or INVALID_POSITION when it is not on screen
	 */
	public int dismiss(int position) {
		// State is cleared before any animation, so a later refresh shows the row closed and not
		// chosen.
		opened.set(position, false);
		checked.set(position, false);
		// Adapter position to child index: position 5 with 1 header and first visible position 3
		// gives child 3.
		int childIdx = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		View row = listView.getChildAt(childIdx);
		// Rows off screen are queued with a null view, so their positions still reach
		// notifyDismiss.
		pendingDismisses.add(new PendingDismiss(position, row));
		return row == null ? DragListView.INVALID_POSITION : childIdx;
	}

	/**
	 * Collapses the rows of the pending dismisses from the height of the child at childIdx; when
	 * all are done the list is told the positions and the rows get their height back.
	 */
	public void animateDismiss(int childIdx) {
		// childIdx has to be a child on screen, as dismiss returns for a visible row; every queued
		// row collapses from that child's height, not its own.
		final int height = listView.getChildAt(childIdx).getHeight();
		for (final PendingDismiss dismiss : pendingDismisses) {
			if (dismiss.view == null) {
				continue;
			}
			runningDismisses++;
			// The layout height is animated from the reference height down to 1 over
			// animationTime.
			ValueAnimator collapse = ValueAnimator.ofInt(height, 1).setDuration(animationTime);
			collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ViewGroup.LayoutParams lp = dismiss.view.getLayoutParams();
					lp.height = (Integer) animation.getAnimatedValue();
					dismiss.view.setLayoutParams(lp);
				}
			});
			collapse.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Only the collapse that brings the count to zero finishes the batch.
					if (--runningDismisses == 0) {
						finishDismisses();
					}
				}
			});
			collapse.start();
		}
	}

	private void finishDismisses() {
		List<Integer> sorted = new ArrayList<Integer>();
		for (PendingDismiss dismiss : pendingDismisses) {
			sorted.add(dismiss.position);
		}
		// Queued 2, 7, 4 are reported as 7, 4, 2; removing the higher positions first leaves the
		// lower ones valid.
		Collections.sort(sorted, Collections.reverseOrder());
		int[] positions = new int[sorted.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = sorted.get(i);
		}
		listView.notifyDismiss(positions);
		// Height and x are restored after the notify, because the list reuses these row views for
		// other positions.
		for (PendingDismiss dismiss : pendingDismisses) {
			if (dismiss.view != null) {
				ViewGroup.LayoutParams lp = dismiss.view.getLayoutParams();
				lp.height = dismiss.height;
				dismiss.view.setLayoutParams(lp);
				View front = dismiss.view.findViewById(frontViewId);
				if (front != null) {
					ViewHelper.setTranslationX(front, 0);
				}
			}
		}
		resetPendingDismisses();
	}

	public void resetPendingDismisses() {
		pendingDismisses.clear();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Every down starts untracked, so after any early return below the following moves
				// are ignored.
				downPosition = DragListView.INVALID_POSITION;
				if (listMoving || !isSwipeEnabled()) {
					return false;
				}
				// pointToPosition counts header rows, so they are subtracted. A header, a footer
				// or INVALID_POSITION then falls outside 0 to rowCount minus 1.
				final int position = listView.pointToPosition((int) event.getX(), (int) event.getY())
						- listView.getHeaderViewsCount();
				if (position < 0 || position >= rowCount()) {
					return false;
				}
				View row = rowView(position);
				frontView = row.findViewById(frontViewId);
				if (frontView == null) {
					return false;
				}
				View back = row.findViewById(backViewId);
				if (back != null) {
					// The back view's click listener is set again on each down, with this row's
					// position.
					back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.notifyBackClicked(position);
						}
					});
				}
				downPosition = position;
				downX = event.getX();
				downY = event.getY();
				// The down is never consumed, so the list and the row still receive it for
				// scrolling and clicks.
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (downPosition == DragListView.INVALID_POSITION) {
					return false;
				}
				float dx = event.getX() - downX;
				// Until a swipe starts, moves are not consumed and the list may scroll; once
				// startSwipe accepts, every later move is handled here.
				if (!swiping && !startSwipe(dx, event.getY() - downY)) {
					return false;
				}
				float end = endX(downPosition);
				float x = restingX(downPosition) + dx;
				// Keeps x between 0 and end on whichever side end lies: end -400 keeps x in -400
				// to 0, and end 400 keeps it in 0 to 400.
				x = Math.max(Math.min(x, Math.max(0, end)), Math.min(0, end));
				ViewHelper.setTranslationX(frontView, x);
				listView.notifyDrag(downPosition, dx);
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				listView.resetTouchMode();
				if (!swiping) {
					downPosition = DragListView.INVALID_POSITION;
					return false;
				}
				swiping = false;
				int position = downPosition;
				downPosition = DragListView.INVALID_POSITION;
				float dx = event.getX() - downX;
				// The action runs only on a real up, in the direction the swipe started, past half
				// the travel: with end 400, dx 250 runs it and dx 150 springs back.
				boolean done = event.getActionMasked() == MotionEvent.ACTION_UP
						&& (dx > 0) == swipingRight && Math.abs(dx) > Math.abs(endX(position)) / 2;
				if (done) {
					runAction(position);
				} else {
					// restingX still holds the state from before the gesture, so the view goes
					// back to open or closed as it was.
					slide(frontView, restingX(position), null);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the swipe when the move is horizontal past the slop and the row may go that way: an
	 * open row only back, a closed one as its swipe mode allows.
	 */
	private boolean startSwipe(float dx, float dy) {
		// The move must pass the slop and be at least as horizontal as vertical, so dx 20 with dy
		// 25 is refused.
		if (listMoving || Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		boolean right = dx > 0;
		if (opened.get(downPosition)) {
			// An open row takes only a swipe back toward closed; a push further toward its open
			// side is refused.
			if (right == openedRight.get(downPosition)) {
				return false;
			}
			// Closing an open row is always REVEAL, whatever action that side has.
			currentAction = DragListView.ACTION_REVEAL;
			listView.notifyStartClose(downPosition, !right);
		} else {
			int mode = swipeModeOf(downPosition);
			if (mode != DragListView.DRAG_BOTH && mode != (right ? DragListView.DRAG_RIGHT : DragListView.DRAG_LEFT)) {
				return false;
			}
			int action = right ? swipeActionRight : swipeActionLeft;
			// ACTION_NONE, like any value other than DISMISS or CHOICE, becomes REVEAL, so the row
			// opens.
			currentAction = action == DragListView.ACTION_DISMISS || action == DragListView.ACTION_CHOICE
					? action : DragListView.ACTION_REVEAL;
			listView.notifyStartOpen(downPosition, right);
		}
		swiping = true;
		swipingRight = right;
		return true;
	}

	private void runAction(final int position) {
		// Reported before any animation, with the action and side fixed by startSwipe.
		listView.notifyActionTriggered(position, currentAction, swipingRight);
		if (currentAction == DragListView.ACTION_DISMISS) {
			// The front view first slides off the edge, and listView.dismiss runs only when that
			// slide ends.
			slide(frontView, endX(position), new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					listView.dismiss(position);
				}
			});
		} else if (currentAction == DragListView.ACTION_CHOICE) {
			// A choice toggles the row and then always slides back to 0, so the row stays closed.
			boolean selected = !checked.get(position);
			checked.set(position, selected);
			refreshFrontView(frontView, position);
			slide(frontView, 0, null);
			listView.notifyChoice(position, selected);
		} else if (opened.get(position)) {
			reveal(position, false, openedRight.get(position));
		} else {
			reveal(position, true, swipingRight);
		}
	}

	/**
	 * Opens or closes the row; the front view slides when the row is on screen.
	 */
	private void reveal(final int position, final boolean open, final boolean right) {
		// State changes before the slide, so restingX and later gestures already see the new state
		// while the view moves.
		opened.set(position, open);
		openedRight.set(position, right);
		View row = rowView(position);
		View front = row == null ? null : row.findViewById(frontViewId);
		if (open) {
			listView.notifyListStartOpen();
		} else {
			listView.notifyListStartClose();
		}
		AnimatorListenerAdapter end = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (open) {
					listView.notifyOpened(position, right);
					listView.notifyListEndOpen();
				} else {
					listView.notifyListEndClose();
				}
			}
		};
		if (front == null) {
			// A row off screen skips the slide but still gets its end events at once, so each
			// start stays paired with an end.
			end.onAnimationEnd(null);
		} else {
			slide(front, open ? openX(right) : 0, end);
		}
	}

	private void slide(View front, float x, Animator.AnimatorListener listener) {
		// Setting the listener, even to null, replaces any listener left by an earlier slide on
		// the same view.
		ViewPropertyAnimator.animate(front).translationX(x).setDuration(animationTime).setListener(listener);
	}

	private float openX(boolean right) {
		// With width 480, rightOffset 80 gives 400; leftOffset 80 gives -400.
		return right ? listView.getWidth() - rightOffset : -(listView.getWidth() - leftOffset);
	}

	/** Where the front view rests: open to its side, or 0. */
	private float restingX(int position) {
		return opened.get(position) ? openX(openedRight.get(position)) : 0;
	}

	/** The far end of the swipe in progress. */
	private float endX(int position) {
		// An open row is heading back, so its far end is its own open position; a closed row uses
		// the side being swiped.
		boolean right = opened.get(position) ? openedRight.get(position) : swipingRight;
		if (currentAction == DragListView.ACTION_DISMISS) {
			// A dismiss travels the whole list width, beyond the open offset.
			return right ? listView.getWidth() : -listView.getWidth();
		}
		return openX(right);
	}

	private int swipeModeOf(int position) {
		int type = listView.getSwipeType(position);
		// A negative per-row type falls back to the list-wide mode.
		return type >= 0 ? type : swipeMode;
	}

	private int rowCount() {
		ListAdapter adapter = listView.getAdapter();
		return adapter == null ? 0
				: adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private View rowView(int position) {
		return listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
	}
}

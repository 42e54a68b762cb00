/*
 * Callbacks that DragListView calls as rows are swiped, clicked, opened, closed, chosen or
 * dismissed. The per-row start events are followed by the list-wide start and end events around
 * each row animation. getSwipeType lets the receiver override the swipe mode row by row.
 */
package com.belleno.view;

/**
 * Told by DragListView about its swipe rows. Positions are those of the list's adapter (the rows
 * of the header and footer are not counted).
 */
public interface SwipeListViewListener {

	/** A row finished opening, to the right or to the left. */
	void onOpened(int position, boolean toRight);

	/** A swipe started on a closed row. */
	void onStartOpen(int position, boolean toRight);

	/** A swipe started on an open row, or the row is closed by code. */
	void onStartClose(int position, boolean fromRight);

	void onClickFrontView(int position);

	/**
	 * Tied to the back view when a touch goes down on a row that has a back view.
	 */
	void onClickBackView(int position);

	/** The rows were dismissed; positions sorted from the highest down. */
	void onDismiss(int[] reverseSortedPositions);

	/** A released swipe went far enough to run its action (DragListView.ACTION_*). */
	void onActionTriggered(int position, int action, boolean right);

	/**
	 * selected is the row's new state after a choice swipe toggled it.
	 */
	void onChoiceChanged(int position, boolean selected);

	/** A row's open animation starts. */
	void onListStartOpen();

	/** A row's open animation ends. */
	void onListEndOpen();

	/** A row's close animation starts. */
	void onListStartClose();

	/** A row's close animation ends. */
	void onListEndClose();

	/** The adapter's data changed; the swipe state of all rows was reset. */
	void onListChanged();

	/** The front view of a row being swiped moved; dx is the distance from where the finger went down. */
	void onMove(int position, float dx);

	/**
	 * The swipe mode (DragListView.DRAG_*) of one row, or -1 for the list's own mode.
	 */
	int getSwipeType(int position);
}

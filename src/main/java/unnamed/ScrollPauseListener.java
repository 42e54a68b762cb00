/*
 * Serves as a list's scroll listener and turns scroll states into BitmapLoader pause and resume
 * calls. Only state changes matter, so onScroll is empty.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Pauses a BitmapLoader while a list scrolls (when pauseOnScroll) or flings (when pauseOnFling),
 * and resumes it when the list comes to rest.
 */
public class ScrollPauseListener implements OnScrollListener {

	private final BitmapLoader loader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public ScrollPauseListener(BitmapLoader loader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.loader = loader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Idle resumes whatever the flags say, so with both flags false the loader only ever
			// receives resume calls.
			loader.resume();
			break;
		// A finger drag; with pauseOnScroll false, the loader keeps running.
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				loader.pause();
			}
			break;
		// A fling follows a drag without passing through idle. With pauseOnScroll true and
		// pauseOnFling false, the loader stays paused through the fling until idle, because
		// nothing here resumes it.
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				loader.pause();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

/*
 * Maps the base library's resource names onto the app's generated R constants. The nested classes
 * mirror R's own anim, color, drawable, id, layout, string, style and styleable. Each field only
 * copies what R gives, so renaming a resource in the app means changing the right-hand side here,
 * while code that uses ResourceIds keeps its names. A resource missing from the app fails to
 * compile in this file rather than at run time.
 */
package unnamed;

import com.lz.lzseller.R;

/**
 * The base library's names for the app's resources: each field is the matching R id.
 */
public final class ResourceIds {

	/**
	 * The short names drop the activity_ prefix of the app's animation names; for example,
	 * close_enter reads R.anim.activity_close_enter.
	 */
	public static final class anim {
		public static final int close_enter = R.anim.activity_close_enter;
		public static final int close_exit = R.anim.activity_close_exit;
		public static final int open_enter = R.anim.activity_open_enter;
		public static final int open_exit = R.anim.activity_open_exit;
	}

	/**
	 * The one colour has the same name on both sides.
	 */
	public static final class color {
		public static final int refresh_text = R.color.refresh_text;
	}

	/**
	 * refresh_arrow here is a drawable and differs from id.refresh_arrow below. The two share a
	 * name but come from different R classes, so they hold unrelated numbers.
	 */
	public static final class drawable {
		public static final int header_arrow_image = R.drawable.header_arrow_image;
		public static final int refresh_arrow = R.drawable.refresh_arrow;
		public static final int shadow = R.drawable.shadow;
	}

	/**
	 * Every name matches its R.id constant exactly. These are view ids, so they are only
	 * meaningful for lookups inside views whose layouts declare them.
	 */
	public static final class id {
		public static final int background_image = R.id.background_image;
		public static final int footer_click_view = R.id.footer_click_view;
		public static final int footer_divider = R.id.footer_divider;
		public static final int footer_load_more = R.id.footer_load_more;
		public static final int footer_main_text = R.id.footer_main_text;
		public static final int footer_progress = R.id.footer_progress;
		public static final int footer_progress_view = R.id.footer_progress_view;
		public static final int footer_sub_text = R.id.footer_sub_text;
		public static final int footer_text = R.id.footer_text;
		public static final int header_arrow = R.id.header_arrow;
		public static final int header_divider = R.id.header_divider;
		public static final int header_progress = R.id.header_progress;
		public static final int header_time = R.id.header_time;
		public static final int header_tip_text = R.id.header_tip_text;
		public static final int header_title = R.id.header_title;
		public static final int item_icon = R.id.item_icon;
		public static final int item_title = R.id.item_title;
		public static final int last_update_text = R.id.last_update_text;
		public static final int left_menu_layout = R.id.left_menu_layout;
		public static final int left_scroll_view = R.id.left_scroll_view;
		public static final int refresh_arrow = R.id.refresh_arrow;
		public static final int refresh_progress = R.id.refresh_progress;
		public static final int refresh_status = R.id.refresh_status;
		public static final int refresh_time = R.id.refresh_time;
		public static final int refresh_title = R.id.refresh_title;
		public static final int right_menu_layout = R.id.right_menu_layout;
		public static final int right_scroll_view = R.id.right_scroll_view;
		public static final int shadow_image = R.id.shadow_image;
	}

	/**
	 * Layout ids for inflation, each named the same as in R.layout.
	 */
	public static final class layout {
		public static final int drag_footer = R.layout.drag_footer;
		public static final int drag_header = R.layout.drag_header;
		public static final int drag_list_footer = R.layout.drag_list_footer;
		public static final int drag_list_header = R.layout.drag_list_header;
		public static final int refresh_header = R.layout.refresh_header;
		public static final int reside_menu = R.layout.reside_menu;
		public static final int reside_menu_item_left = R.layout.reside_menu_item_left;
		public static final int reside_menu_item_right = R.layout.reside_menu_item_right;
	}

	/**
	 * String ids, each named the same as in R.string. They are numbers, so callers still need
	 * getString or setText with the id to get the text.
	 */
	public static final class string {
		public static final int footer_normal = R.string.footer_normal;
		public static final int footer_over = R.string.footer_over;
		public static final int header_loading = R.string.header_loading;
		public static final int header_pull = R.string.header_pull;
		public static final int header_release = R.string.header_release;
		public static final int header_time_prefix = R.string.header_time_prefix;
		public static final int last_refresh_time = R.string.last_refresh_time;
		public static final int last_update_prefix = R.string.last_update_prefix;
		public static final int list_view_down_move = R.string.list_view_down_move;
		public static final int list_view_load_move = R.string.list_view_load_move;
		public static final int pull_to_refresh = R.string.pull_to_refresh;
		public static final int refreshing = R.string.refreshing;
		public static final int release_to_refresh = R.string.release_to_refresh;
	}

	/**
	 * A single style, passed where a theme id is expected.
	 */
	public static final class style {
		public static final int dialogTheme = R.style.dialogTheme;
	}

	/**
	 * DragListView is the array of attribute ids that obtainStyledAttributes takes. Each
	 * DragListView_ field is an index into the resulting TypedArray, so the array and its indices
	 * must come from the same R, as they do here.
	 */
	public static final class styleable {
		/**
		 * This holds the same array object as R, not a copy, so writing into it would change R's
		 * array too.
		 */
		public static final int[] DragListView = R.styleable.DragListView;
		public static final int DragListView_swipeActionLeft = R.styleable.DragListView_swipeActionLeft;
		public static final int DragListView_swipeActionRight = R.styleable.DragListView_swipeActionRight;
		public static final int DragListView_swipeAnimationTime = R.styleable.DragListView_swipeAnimationTime;
		public static final int DragListView_swipeBackView = R.styleable.DragListView_swipeBackView;
		public static final int DragListView_swipeCloseAllItemsWhenMoveList = R.styleable.DragListView_swipeCloseAllItemsWhenMoveList;
		public static final int DragListView_swipeDrawableChecked = R.styleable.DragListView_swipeDrawableChecked;
		public static final int DragListView_swipeDrawableUnchecked = R.styleable.DragListView_swipeDrawableUnchecked;
		public static final int DragListView_swipeFrontView = R.styleable.DragListView_swipeFrontView;
		public static final int DragListView_swipeMode = R.styleable.DragListView_swipeMode;
		public static final int DragListView_swipeOffsetLeft = R.styleable.DragListView_swipeOffsetLeft;
		public static final int DragListView_swipeOffsetRight = R.styleable.DragListView_swipeOffsetRight;
		public static final int DragListView_swipeOpenOnLongPress = R.styleable.DragListView_swipeOpenOnLongPress;
	}
}

/*
 * Robolectric tests that drive SelectImagesActivity against a fake media store. A ContentProvider
 * registered under MediaStore.AUTHORITY returns rows built from the static files list, and small
 * PNGs written to the app cache stand in for pictures. Each test fills that list, registers the
 * provider, marks external storage mounted and builds the activity; await then pumps the main
 * looper until background work posts back. Because the list is static, each test clears it first.
 * HeldMediaStoreProvider blocks queries while a test holds the list's lock.
 */
package com.belleno.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.R;

/** The image picker over a media store of the test's own (the host has none). */
@RunWith(RobolectricTestRunner.class)
public class SelectImagesActivityTest {

	/** Stands in for the device's media store: one row per picture file, filtered by mime type. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the provider instance that Robolectric creates sees what the test wrote.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Always returns the DATA and MIME_TYPE columns whatever the projection asks for, and
			// ignores selection. args are matched as mime types, so a query with null args throws
			// here.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
			for (String path : files) {
				// The mime type comes from the name alone: .png in any letter case is image/png,
				// and everything else is image/jpeg.
				String mime = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				if (Arrays.asList(args).contains(mime)) {
					cursor.addRow(new Object[] {path, mime});
				}
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A media store that answers only while the test does not hold its list. */
	public static class HeldMediaStoreProvider extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Waits on the list's monitor, so a test that holds it keeps the scan from finishing.
			synchronized (files) {
				return super.query(uri, projection, selection, args, sort);
			}
		}
	}

	@Test
	public void picksPicturesFromTheFullestFolderOrAnotherAndReturnsThem() throws Exception {
		// All pictures live under the app cache dir, in a Shots folder and a Camera folder.
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
		File shots = picture(root, "Shots/s.png");
		File camera = new File(root, "Camera");
		MediaStoreProvider.files.clear();
		// The store lists four paths: s.png, a.png, b.jpg and gone.png. gone.png is never written,
		// so it has no file on disk.
		MediaStoreProvider.files.addAll(Arrays.asList(shots.getPath(), picture(root, "Camera/a.png").getPath(),
				picture(root, "Camera/b.jpg").getPath(), new File(camera, "gone.png").getPath()));
		// c.jpeg, d.JPG and note.txt exist on disk but not in the store; the counts below show
		// that folder contents are read from disk.
		picture(root, "Camera/c.jpeg");
		picture(root, "Camera/d.JPG");
		picture(root, "Camera/note.txt");
		// Registers the fake under MediaStore's authority, so the activity's queries reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// setup runs create, start and resume; the scan finishes later, hence the await.
		ActivityController<SelectImagesActivity> controller = Robolectric.buildActivity(SelectImagesActivity.class).setup();
		SelectImagesActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.gv_images);
		// Waits until the adapter is set and the grid has laid out at least one row.
		await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		// the folder with the most pictures (jpg/png/jpeg by name, case counts) shows; the count is all folders'
		assertEquals(3, grid.getAdapter().getCount());
		// Camera has 3 matching files on disk (a.png, b.jpg and c.jpeg, with d.JPG left out
		// because case counts) and Shots has 1, so the text shows 4 followed by the suffix.
		assertEquals("4张", ((TextView) activity.findViewById(R.id.tv_image_count)).getText().toString());

		// the bottom bar opens the folder list; picking a folder shows it
		activity.findViewById(R.id.rl_bottom).performClick();
		// While the folder popup shows, the window's alpha drops to 0.3.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.3f, activity.getWindow().getAttributes().alpha, 0);
		ListView folders = (ListView) popup.getContentView();
		// Two folders are listed, with Shots at index 0 and Camera at index 1.
		await(() -> folders.getChildCount() == 2);
		assertEquals("Camera", ((TextView) folders.getChildAt(1).findViewById(R.id.tv_folder_item_name)).getText().toString());
		// Picking Shots closes the popup, restores alpha 1.0 and switches the name, the count and
		// the grid to that folder.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		assertFalse(popup.isShowing());
		assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0);
		assertEquals("Shots", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());
		assertEquals("1张", ((TextView) activity.findViewById(R.id.tv_image_count)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());

		activity.findViewById(R.id.rl_bottom).performClick();
		await(() -> folders.getChildCount() == 2);
		// Reopens the list and picks Camera; the wait below checks that the third cell holds a
		// bitmap 30 pixels wide, the width that picture writes.
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		// the grid's pictures load from their files
		await(() -> grid.getChildCount() == 3 && shown(grid, 2) != null && shown(grid, 2).getWidth() == 30);

		// a tap marks a picture, a second tap unmarks it
		List<String> names = new ArrayList<String>();
		// Grid items are bare file names, which the expected result joins to Camera's absolute
		// path.
		for (int i = 0; i < 3; i++) {
			names.add((String) grid.getAdapter().getItem(i));
		}
		// Tapping 0, then 1, then 0 again leaves cell 0 unmarked and cell 1 marked, so only
		// names.get(1) comes back.
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 0);
		ImageView mark = grid.getChildAt(1).findViewById(R.id.iv_select);
		// A marked cell shows ic_selected and has a colour filter on its picture; an unmarked cell
		// shows ic_unselected.
		assertEquals(R.drawable.ic_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.iv_image)).getColorFilter());
		mark = grid.getChildAt(0).findViewById(R.id.iv_select);
		assertEquals(R.drawable.ic_unselected, shadowOf(mark.getDrawable()).getCreatedFromResId());

		// Confirm finishes the activity with RESULT_OK and puts the chosen full paths in the
		// images extra.
		activity.findViewById(R.id.btn_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new String[] {camera.getAbsolutePath() + "/" + names.get(1)},
				shadowOf(activity).getResultIntent().getStringArrayExtra("images"));
		controller.destroy();
	}

	/**
	 * Shared setup for the shorter tests: fills the store from the given files, registers the
	 * given provider class and builds the activity.
	 */
	private static ActivityController<SelectImagesActivity> open(Class<? extends MediaStoreProvider> store, File... pictures) {
		MediaStoreProvider.files.clear();
		for (File picture : pictures) {
			MediaStoreProvider.files.add(picture.getPath());
		}
		Robolectric.setupContentProvider(store, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(SelectImagesActivity.class).setup();
	}

	@Test
	public void confirmWithNoPicturesReturnsNone() throws Exception {
		SelectImagesActivity activity = open(MediaStoreProvider.class).get();
		// With an empty store, the test waits for the latest dialog to close before it taps
		// confirm.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// An empty choice still returns RESULT_OK, with a zero-length array rather than no extra.
		assertEquals(0, shadowOf(activity).getResultIntent().getStringArrayExtra("images").length);
	}

	@Test
	public void leavingDuringTheScanClosesItsDialog() throws Exception {
		// Holding the lock stalls HeldMediaStoreProvider, so the scan is still running when the
		// activity is torn down, and its dialog must already be closed.
		synchronized (MediaStoreProvider.files) {
			ActivityController<SelectImagesActivity> controller = open(HeldMediaStoreProvider.class);
			Dialog dialog = ShadowDialog.getLatestDialog();
			controller.pause().stop().destroy();
			assertFalse(dialog.isShowing());
		}
		// Once the lock is released, the test waits until the stalled scan posts to the main
		// looper, then runs that work, so a post arriving after destroy happens inside this test.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFolderRemovedSinceTheScanShowsEmpty() throws Exception {
		// One picture in a folder named Old; the file and the folder are deleted after the scan
		// and before the folder is picked.
		File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Old"), "o.png");
		SelectImagesActivity activity = open(MediaStoreProvider.class, picture).get();
		GridView grid = activity.findViewById(R.id.gv_images);
		await(() -> grid.getAdapter() != null);
		assertTrue(picture.delete() && picture.getParentFile().delete());
		activity.findViewById(R.id.rl_bottom).performClick();
		ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		await(() -> folders.getChildCount() == 1);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		// The folder is still listed, but picking it yields an empty grid.
		assertEquals(0, grid.getAdapter().getCount());
	}

	/**
	 * Returns the bitmap shown in a cell's image view, or null when its drawable is not a
	 * BitmapDrawable.
	 */
	private static android.graphics.Bitmap shown(GridView grid, int position) {
		Drawable d = ((ImageView) grid.getChildAt(position).findViewById(R.id.iv_image)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Clicks the cell's image view rather than the cell itself.
	 */
	private static void tap(GridView grid, int position) {
		grid.getChildAt(position).findViewById(R.id.iv_image).performClick();
	}

	/**
	 * Writes a 30 by 20 PNG whatever the name's extension, so d.JPG and note.txt are valid images
	 * too.
	 */
	private static File picture(File root, String name) throws Exception {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, advancing the main looper by 20 ms each round so
		// posted and delayed work runs; past the deadline the assertion fails with timed out.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}
}

/*
 * Lets the user pick images from device storage and returns their paths. onCreate reads the screen
 * height, finds the views, then scans the media store on a background thread; the scan fills
 * folders, totalImageCount and currentDir (the folder holding the most images) and then messages
 * handler, which on the main thread fills the grid and builds the folder popup. Choosing a folder
 * in the popup swaps in a fresh ImageAdapter. Confirm returns the current adapter's picks as the
 * "images" String array extra with RESULT_OK.
 */
package com.belleno.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.FolderPopupWindow;
import unnamed.ImageFolder;
import unnamed.R;
import unnamed.ScrollPauseListener;

public class SelectImagesActivity extends Activity implements FolderPopupWindow.OnFolderSelectedListener {

    /**
     * Folder the grid shows; set by the scan to the largest folder, later by onFolderSelected.
     * Stays null when no image was found, so the grid stays empty.
     */
    private File currentDir;

    /**
     * Largest count seen during the scan; it starts at 0, so a folder needs at least one image to
     * become currentDir.
     */
    private int maxPicCount;

    /**
     * Directories already handled, so each folder is listed once though many cursor rows share it;
     * set to null once the scan ends.
     */
    private HashSet<String> scannedDirs = new HashSet<>();

    /**
     * One entry per listed folder with its path, first image path and count; handed to the popup.
     */
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();

    private ProgressDialog progressDialog;

    /**
     * Sum of image counts over all listed folders, shown on first load.
     */
    private int totalImageCount = 0;

    private Button confirmButton;

    private GridView gridView;

    private ImageAdapter imageAdapter;

    /**
     * The popup is 70% of this tall; e.g. 1920 px gives 1344 px.
     */
    private int screenHeight;

    /**
     * Null until the scan finishes; the bottom bar ignores taps until then.
     */
    private FolderPopupWindow folderPopup;

    private List<String> currentImages;

    private RelativeLayout bottomLayout;

    private TextView folderNameView;

    private TextView countView;

    private TextView titleView;

    /**
     * Static; created in initViews, given to the grid's scroll listener and released in onDestroy.
     */
    public static BitmapLoader imageLoader = null;

    /**
     * Matches by lower-case suffix only, so "A.JPG" is skipped. The scan counts with this filter
     * and the grid lists with it, so counts and grid match.
     */
    private FilenameFilter imageFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                    || filename.endsWith(".jpeg"))
                return true;
            return false;
        }
    };

    /**
     * Created on the main thread, so this runs there and may touch views after the background
     * scan. The message's what value is not read. Once onDestroy has dismissed the dialog, the
     * scan's result is dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            loadImages();
            showFolderPopup();
        }
    };

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        imageLoader.release();
        super.onDestroy();
    }

    private void loadImages() {
        if (currentDir != null) {
            // Arrays.asList gives a fixed-size list over the array; names are relative and the
            // adapter joins them to the directory path.
            currentImages = Arrays.asList(currentDir.list(imageFilter));
            imageAdapter = new ImageAdapter(this, currentImages, R.layout.item_select_image,
                    currentDir.getAbsolutePath());
            gridView.setAdapter(imageAdapter);
            // Shows the total over all folders, not this folder's count; onFolderSelected later
            // shows the chosen folder's own count.
            countView.setText(totalImageCount + "张");
        }
    }

    private void showFolderPopup() {
        // Full width and 70% of the screen height; built once after the scan, when the folder list
        // is complete.
        folderPopup = new FolderPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7),
                folders, LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popup_image_folders, null));
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.3 dimming set when the popup opens.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        folderPopup.setOnFolderSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_images);
        // Height is read before the scan starts so the popup can be sized when the scan ends.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        initViews();
        // Returns at once; the views are filled later by handler.
        scanImages();
        // Bound after the scan starts; taps on the bottom bar do nothing until folderPopup exists.
        bindListeners();
    }
    private void scanImages() {
        // Without mounted external storage only a toast appears; no dialog is shown and no scan
        // runs.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the thread starts; handler checks it is still showing before using the
        // result.
        progressDialog = ProgressDialog.show(this, null, "正在加载...");

        // Group the media store images by folder and pick the folder with the most images
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = SelectImagesActivity.this
                        .getContentResolver();
                // Only JPEG and PNG rows, ordered by DATE_MODIFIED ascending since no direction is
                // given, oldest first.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows whose file is gone from disk are skipped.
                    if (!new File(path).exists()) {
                        continue;
                    }
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolder imageFolder = null;
                    // Only the first row from a directory creates an entry, so with this order its
                    // oldest image becomes the folder's first image.
                    if (scannedDirs.contains(dirPath)) {
                        continue;
                    } else {
                        scannedDirs.add(dirPath);
                        imageFolder = new ImageFolder();
                        imageFolder.setDir(dirPath);
                        imageFolder.setFirstImagePath(path);
                    }
                    // Counts by listing the directory with imageFilter rather than counting cursor
                    // rows, so files the media store doesn't know are included.
                    String[] pictures = parentFile.list(imageFilter);
                    // A folder that can't be listed is left out.
                    if (pictures == null) {
                        continue;
                    }
                    int picSize = pictures.length;
                    // Example: folders of 5 and 12 images give a total of 17 and make the 12-image
                    // folder current; on a tie the earlier folder stays, since the test is strict.
                    totalImageCount += picSize;

                    imageFolder.setCount(picSize);
                    folders.add(imageFolder);

                    if (picSize > maxPicCount) {
                        maxPicCount = picSize;
                        currentDir = parentFile;
                    }
                }
                mCursor.close();

                scannedDirs = null;

                // Sent only after every row is done, so handler sees complete folders and counts.
                handler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) findViewById(R.id.gv_images);
        folderNameView = (TextView) findViewById(R.id.tv_folder_name);
        countView = (TextView) findViewById(R.id.tv_image_count);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Placeholder for loading and failure, and RGB_565, two bytes per pixel.
        imageLoader = new BitmapLoader(this);
        imageLoader.setLoadingImage(R.drawable.image_placeholder);
        imageLoader.setFailedImage(R.drawable.image_placeholder);
        imageLoader.setBitmapConfig(Bitmap.Config.RGB_565);
        gridView.setOnScrollListener(new ScrollPauseListener(imageLoader, false, true));
    }

    private void bindListeners() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup == null) {
                    return;
                }
                // Opens the popup below the bottom bar and dims the window to 30% alpha; the
                // dismiss listener restores full alpha.
                folderPopup.setAnimationStyle(R.style.folder_popup_anim);
                folderPopup.showAsDropDown(bottomLayout, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the current adapter's selection is returned. Choosing another folder builds
                // a new adapter, which drops earlier picks. With no folder shown nothing is picked.
                intent.putExtra("images", imageAdapter == null ? new String[0] : imageAdapter.selectedImages
                        .toArray(new String[imageAdapter.selectedImages.size()]));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onFolderSelected(ImageFolder folder) {
        // The grid lists the folder's files as they are now, while the label shows the count
        // stored at scan time, so the two can differ.
        currentDir = new File(folder.getDir());
        // A folder removed since the scan shows empty.
        String[] pictures = currentDir.list(imageFilter);
        currentImages = pictures == null ? new ArrayList<String>() : Arrays.asList(pictures);
        imageAdapter = new ImageAdapter(this, currentImages,
                R.layout.item_select_image, currentDir.getAbsolutePath());
        gridView.setAdapter(imageAdapter);
        countView.setText(folder.getCount() + "张");
        folderNameView.setText(folder.getName());
        // Dismissing also runs the dismiss listener, which undoes the dimming.
        folderPopup.dismiss();
    }

}

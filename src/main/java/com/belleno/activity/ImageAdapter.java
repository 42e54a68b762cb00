/*
 * Binds each file name of one directory to a grid cell that shows the image with a select mark,
 * and toggles the selection when the cell is tapped. Picks are stored as full paths (directory,
 * slash, name) in selectedImages, which the activity reads on confirm. A selected cell is dimmed
 * with a translucent dark color filter.
 */
package com.belleno.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import unnamed.CommonAdapter;
import unnamed.R;
import unnamed.ViewHolder;

public class ImageAdapter extends CommonAdapter<String> {

    private String dirPath;

    /**
     * Full paths in tap order; tapping a picked image again removes its path by equality.
     */
    public List<String> selectedImages = new LinkedList<String>();

    /**
     * Translucent black over selected cells; alpha 0x77 is 119 of 255, about 47% opacity.
     */
    private int maskColor = Color.parseColor("#77000000");

    public ImageAdapter(SelectImagesActivity context,
                        List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.dirPath = dirPath;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // Cells are reused, so the placeholder, the unselected mark and a cleared filter are reset
        // before the new item is bound, or a reused cell would keep the previous item's look.
        helper.setImageResource(R.id.iv_image, R.drawable.image_placeholder);
        helper.setImageResource(R.id.iv_select,
                R.drawable.ic_unselected);
        helper.setImagePath(R.id.iv_image, dirPath + "/" + item);
        final ImageView mImageView = (ImageView) helper.getView(R.id.iv_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.iv_select);
        mImageView.setColorFilter(null);
        // The listener captures this item and its views; each rebind of a reused cell installs a
        // new listener.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages.contains(dirPath + "/" + item)) {
                    selectedImages.remove(dirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.ic_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    selectedImages.add(dirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.ic_selected);
                    mImageView.setColorFilter(maskColor);
                }
            }
        });

        // Restores the selected look after the reset above when this path was picked earlier, e.g.
        // after scrolling back to it.
        if (selectedImages.contains(dirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.ic_selected);
            mImageView.setColorFilter(maskColor);
        }

    }

}

package com.welvitor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvitor.level1.Level1Util;

/**
 * A picture with a delete mark in its top right corner. The mark shows only in delete mode; a
 * tap on it reports the picture's id to the {@link onDeleteClickedListener}.
 */
public class DelImageView extends FrameLayout {

    public interface onDeleteClickedListener {
        /** @param imgId the id given with {@link DelImageView#setImgId(String)} */
        void onDel(String imgId);
    }

    private final ImageView mMainImage;
    private final ImageView mDelImage;
    private String mImgId;
    private onDeleteClickedListener mOnDeleteClickedListener;

    public DelImageView(Context context) {
        super(context);
        int padding = Level1Util.dip2px(context, 6);
        mMainImage = new ImageView(context);
        mMainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The picture leaves room at the top and right so the mark sits on its corner.
        mainParams.setMargins(0, padding, padding, 0);
        addView(mMainImage, mainParams);

        mDelImage = new ImageView(context);
        int size = Level1Util.dip2px(context, 20);
        addView(mDelImage, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        mDelImage.setVisibility(GONE);
        mDelImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickedListener != null) {
                    mOnDeleteClickedListener.onDel(mImgId);
                }
            }
        });
    }

    /** Shows the picture (may be null: nothing shown) and uses the drawable as delete mark. */
    public void initMainImages(Bitmap bitmap, int delIconId) {
        mMainImage.setImageBitmap(bitmap);
        mDelImage.setImageResource(delIconId);
    }

    public void setImgId(String imgId) {
        mImgId = imgId;
    }

    /** Whether the delete mark shows (and can be tapped). */
    public void setDeleteMode(boolean deleteMode) {
        mDelImage.setVisibility(deleteMode ? VISIBLE : GONE);
    }

    public void setOnDeleteClickListener(onDeleteClickedListener listener) {
        mOnDeleteClickedListener = listener;
    }
}

/*
 * Backs a grid of picked images: each list entry becomes a square thumbnail with a delete badge.
 * While the list holds fewer than maxLength entries, one extra trailing cell shows an add button.
 * The adapter only reads the shared list and never changes it. Deleting and adding are handed to
 * the OnImageDeleteListener, which must be set before any thumbnail or add cell is clicked,
 * because both click paths call it directly.
 */
package com.welvitor.ui.work.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.ui.widget.DelImageView;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.utils.Utils;

import java.util.List;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Cap on the image count. Once the list size equals it, the add cell is no longer counted.
     */
    private int maxLength = 3;
    private OnImageDeleteListener mOnImageDeleteListener;
    /**
     * Kept by reference from the caller, so changes made there show on the next refresh of the
     * grid.
     */
    private List<ImageEntity> array;
    private Context mContext;
    /**
     * Side of each square cell in pixels, fixed when the adapter is built.
     */
    private int width = 0;

    public ImageAdapter(Context context, List<ImageEntity> list) {
        this(context, list, 3);
    }

    public ImageAdapter(Context context, List<ImageEntity> list, int maxLength) {
        this.mContext = context;
        this.array = list;
        this.maxLength = maxLength;
        // For example, a 1080-pixel-wide screen gives 270. That value both sizes the decoded
        // thumbnail and sizes the cell.
        width = Utils.getDeviceWidth(mContext) / 4; //  屏幕宽度除以 4;
    }

    @Override
    public int getCount() {
        // Only an exact match drops the add cell. With maxLength 3, list sizes 0, 1 and 2 give
        // counts 1, 2 and 3, and size 3 gives 3.
        if (array.size() == maxLength) {
            return array.size();
        } else {
            return array.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if (position < array.size()) {
            return array.get(position);
        } else {
            // The trailing add cell has no backing entry.
            return null;
        }
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.mOnImageDeleteListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new layout is built on every call and convertView is not used, so each bind decodes
        // its bitmap again.
        LinearLayout tempLayout = new LinearLayout(mContext);
        tempLayout.setOrientation(LinearLayout.VERTICAL);
        tempLayout.setGravity(Gravity.CENTER);
        tempLayout.setPadding(0, 0, 0, Level1Util.dip2px(mContext, 5));

        if (position < array.size()) {
            DelImageView delImage = new DelImageView(mContext);
            delImage.initMainImages(BitmapUtils.getBitampFromPath(array.get(position).getLocalPath(), width, width),
                    R.drawable.img_del_icon);
            delImage.setImgId(array.get(position).getImgId());
            delImage.setDeleteMode(array.get(position).isEditMode());
            delImage.setOnDeleteClickListener(new DelImageView.onDeleteClickedListener() {
                @Override
                public void onDel(String mImgId) {
                    // The index is looked up by image id when the badge is clicked, not captured
                    // from position, so it matches the list as it is at that moment. The first
                    // entry with that id wins.
                    int selectedIndex =
                            -1;
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).getImgId().equals(mImgId)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    // If the id is no longer in the list, no callback is made.
                    if (-1 != selectedIndex) {
                        mOnImageDeleteListener.onDelete(selectedIndex);
                    }
                }
            });
            tempLayout.addView(delImage, width, width);
        } else { //  上传图片，根据maxLength里面最大可添加几张图片
            // The add icon sits in an inner layout padded 10dp from the top, inside the same
            // width-by-width slot as a thumbnail.
            LinearLayout tempLayout2 = new LinearLayout(mContext);
            tempLayout2.setGravity(Gravity.CENTER);
            tempLayout2.setPadding(0, Level1Util.dip2px(mContext, 10), 0, 0);
            ImageView addImgbtn = new ImageView(mContext);
            addImgbtn.setImageResource(R.drawable.pic_add_icon);
            addImgbtn.setAdjustViewBounds(true);
            addImgbtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tempLayout2.addView(addImgbtn);
            tempLayout.addView(tempLayout2, width, width);

            addImgbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mOnImageDeleteListener.onAdd();
                }
            });
        }
        return tempLayout;
    }

    /**
     * onDelete receives the entry's index at click time. onAdd comes from the add cell.
     */
    public interface OnImageDeleteListener {
        void onDelete(int pos);

        void onAdd();
    }
}

/*
 * Shows a list of image URLs as zoomable photo pages in a ViewPager, one page per URL.
 * instantiateItem inflates a fresh layout for each page, has Glide load the URL into its PhotoView
 * and adds the layout to the container. The same layout object is returned as the page key, so
 * destroyItem removes exactly that view. Tap and long-press gestures on any page go to the single
 * listener stored by setOnGestureOptListener.
 */
package com.welvitor.ui.patrol.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.welvitor.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> imgs;
    private int defaultRes;
    private OnGestureOptListener mOnGestureOptListener;

    public MyViewPagerAdapter(Context mContext, List<String> imgs, int defaultRes) {
        this.mContext = mContext;
        this.imgs = imgs;
        this.defaultRes = defaultRes;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the page layout itself, so a page matches its key
        // only by reference.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String imageUrl = imgs.get(position);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.img_browse, null);
        PhotoView mPhotoView = (PhotoView) layout.findViewById(R.id.img_plan);
        // defaultRes is used both while loading and when the load fails, so a broken URL still
        // leaves a visible image.
        Glide.with(mContext).load(imageUrl).placeholder(defaultRes).error(defaultRes).into(mPhotoView);
        // Taps on the drawn photo and taps on the area around it both go to onClick, so the
        // listener cannot tell them apart.
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                mOnGestureOptListener.onClick();

            }

        });
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                mOnGestureOptListener.onClick();
            }

        });
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                mOnGestureOptListener.onLongClick(position);
                // Returning true consumes the long press so no tap follows it.
                return true;
            }
        });
        container.addView(layout);
        return layout;
    }

    public interface OnGestureOptListener {

        void onClick();

        void onLongClick(int position);

    }

    /**
     * Every page reads this field when a gesture fires, so a new listener applies to pages that
     * already exist as well.
     */
    public void setOnGestureOptListener(OnGestureOptListener onGestureOptListener) {
        this.mOnGestureOptListener = onGestureOptListener;
    }
}

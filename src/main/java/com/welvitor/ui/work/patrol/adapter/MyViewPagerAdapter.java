/*
 * Feeds a ViewPager one zoomable page per image URL in the list given to the constructor.
 * instantiateItem inflates a page layout, has Glide load the URL into its PhotoView with the given
 * drawable as both placeholder and error image, then adds the page to the container. The inflated
 * page itself is the key object handed back to the pager, so isViewFromObject compares by identity
 * and destroyItem removes that same view. Taps on the photo or on the surrounding view, and long
 * presses, are all forwarded to one OnGestureOptListener that the caller supplies through
 * setOnGestureOptListener.
 */
package com.welvitor.ui.work.patrol.adapter;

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

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 图片集合
     */
    private List<String> imgs;

    /**
     * 保存默认图片的Id
     */
    private int defaultRes;

    /**
     * Receives every tap and long press from all pages; it is called without a null check, so it
     * must be set before the user can touch a page.
     */
    private OnGestureOptListener mOnGestureOptListener;

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param imgs       图片集合
     * @param defaultRes 默认图片
     */
    public MyViewPagerAdapter(Context context, List<String> imgs, int defaultRes) {
        this.mContext = context;
        this.imgs = imgs;
        //保存默认图片id
        this.defaultRes = defaultRes;
    }

    /**
     * @desc: 获取条目的个数
     */
    @Override
    public int getCount() {
        // The page count follows the list size at the moment the pager asks, so an empty list
        // shows no pages.
        return imgs.size();
    }

    /**
     * @desc: 销毁 item
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //从容器中移除view对象
        container.removeView((View) object);
    }

    /**
     * @desc: 实例化item对象
     * @return: 返回每一个条目的Object
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        //获取图片url
        String imageUrl = imgs.get(position);
        //新建Viewpager的条目
        LinearLayout item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.img_browse, null);
        //获取控件
        PhotoView photoView = (PhotoView) item_layout.findViewById(R.id.img_plan);
        //网络加载图片信息
        Glide.with(mContext).load(imageUrl).placeholder(defaultRes).error(defaultRes).into(photoView);
        //设置点击事件监听
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap that lands on the photo reports a plain click with no position.
                mOnGestureOptListener.onClick();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap outside the drawn photo but inside the view reports the same click, so
                // both kinds of tap reach onClick.
                mOnGestureOptListener.onClick();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is captured from instantiateItem, so the listener learns which
                // image was long-pressed.
                mOnGestureOptListener.onLongClick(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        //扔给父控件
        container.addView(item_layout);
        // This layout is the page key that isViewFromObject and destroyItem later receive.
        return item_layout;
    }

    /**
     * 判断条目和instantiateItem(ViewGroup container, int position)的返回值是否一样
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the very view it added to the container.
        return view == object;
    }

    public void setOnGestureOptListener(OnGestureOptListener onGestureOptListener) {
        mOnGestureOptListener = onGestureOptListener;
    }

    /**
     * @desc: 手势监听事件
     */
    public interface OnGestureOptListener {
        /**
         * Receives the index in the image list of the page that was long-pressed.
         */
        void onLongClick(int position);

        void onClick();
    }
}

/*
 * Feeds a grid of picked images plus a trailing add tile, and drops the add tile once three images
 * are shown. Each image tile decodes its local file into a square a quarter of the screen wide and
 * carries a delete button. Taps on delete or on the add tile go to the single
 * OnImageDeleteListener. The adapter keeps the caller's list by reference rather than copying it,
 * so the listener works on the same list that getView reads.
 */
package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.widget.DelImageView;
import com.welvitor.utils.Utils;

import java.util.List;

/**
 * 图片适配器
 * 1.显示图片
 * 2.增加图片
 * 3.删除图片
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageEntity> datas;
	/**
	 * Side of each square tile in pixels, a quarter of the device width; it is used both as the
	 * bitmap decode size and as the tile's layout size.
	 */
	private int width =0;
	private OnImageDeleteListener mOnImageDeleteListener;
	
	public ImageAdapter(Context context, List<ImageEntity> datas){
		mContext = context;
		this.datas = datas;
		width = Utils.getDeviceWidth(context) / 4;
	}
	
	@Override
	public int getCount() {
	    // Exactly three images means the grid is full, so there is no add tile. Otherwise one
	    // extra slot at the end is the add tile: with two images the count is three, and position
	    // 2 is the add button.
	    if(datas.size() == 3)
	        return datas.size();
		else
		    return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the image list belong to the add tile, which has no data item, hence
		// null.
		if (position < datas.size())
			return datas.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This must be set before any tile is tapped, since both the delete and add clicks call it
	 * without a null check.
	 */
	public void setOnImageDeleteListener(OnImageDeleteListener listener){
		mOnImageDeleteListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a fresh container and bitmap are built on every call.
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		if(position < datas.size()){
		    DelImageView mainImage = new DelImageView(mContext);
	        Bitmap mImgBitmap = BitmapUtils.getBitampFromPath(datas.get(position).getLocalPath(), width, width);
	        mainImage.initMainImages(mImgBitmap, R.drawable.img_del_icon);
	        mainImage.setImgId(datas.get(position).getImgId());
	        mainImage.setDeleteMode(datas.get(position).isEditMode());
	        mainImage.setOnDeleteClickListener(new DelImageView.onDeleteClickedListener() {
	            @Override
	            public void onDel(String id) {
                    // The index is looked up by image id at click time, not captured from
                    // position, so it matches the list as it stands when tapped. An id that is no
                    // longer in the list triggers nothing.
                    int pos = -1;
                    for(int i = 0; i < datas.size(); i++){
                        if(datas.get(i).getImgId().equals(id)){
                            pos = i;
                            break;
                        }
                    }
                    
                    if(-1 != pos){
                        mOnImageDeleteListener.onDelete(pos);
                    }
	            }
	        });
	        linearLayout.addView(mainImage, width, width);
		}else{
		    LinearLayout addLayout = new LinearLayout(mContext);
		    addLayout.setGravity(Gravity.CENTER);
		    addLayout.setPadding(0, Level1Util.dip2px(mContext, 10), 0, 0);
            ImageView addImage = new ImageView(mContext);
            addImage.setImageResource(R.drawable.pic_add_icon);
            addImage.setAdjustViewBounds(true);
            addImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addLayout.addView(addImage);
            linearLayout.addView(addLayout, width, width);
            
            addImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mOnImageDeleteListener.onAdd();
                }
            });
		}
		return linearLayout;
	}
	
	public interface OnImageDeleteListener {
		void onDelete(int position);
		void onAdd();
	}

}

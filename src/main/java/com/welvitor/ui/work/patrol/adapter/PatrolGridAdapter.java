package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.util.List;

/**
 * Grid cells of the images attached to a question, report or record: each cell shows the image's
 * thumbnail (its remote path when it has no thumbnail). Taps are handled by the grid's own item
 * click listener, which the callers set.
 */
public class PatrolGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<ImageEntity> array;

    public PatrolGridAdapter(Context context, List<ImageEntity> array) {
        this.context = context;
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_grid, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.image);
        ImageEntity entity = array.get(position);
        String path = TextUtils.isEmpty(entity.getThumbPath()) ? entity.getRemotePath() : entity.getThumbPath();
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.patrol_grid_default_image)
                .error(R.drawable.patrol_grid_default_image)
                .into(imageView);
        return convertView;
    }
}

package com.welvitor.ui.work.record.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.record.entity.CommentEntity;

import java.util.List;

/**
 * Comments under a work log, each as "name：text" with the name in the accent colour.
 */
public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private List<CommentEntity> array;
    private LayoutInflater mInflater;

    public CommentListAdapter(Context context, List<CommentEntity> array) {
        this.context = context;
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array.size();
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
        TextView textView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_comment_list, parent, false);
        }
        textView = (TextView) convertView.findViewById(R.id.comment_text);
        CommentEntity entity = array.get(position);
        SpannableStringBuilder builder = new SpannableStringBuilder(entity.getUserName());
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("：").append(entity.getComments());
        textView.setText(builder);
        return convertView;
    }
}

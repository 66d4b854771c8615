/*
 * Binds a list of work record entities into list rows. Each row shows the author's name, the first
 * part of the work content, the time and address, the river and its section, and a head image. It
 * also shows tag chips built from the content after a "||" separator, an image grid, and a praise
 * and comment block with its own nested comment list. Clicks on the head image, grid images,
 * praise icon and comment icon all go to one OnImageClickListener. That listener must be set
 * through setOnImageClickListener before the user taps. Inflated rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.welvitor.ui.work.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;
import com.welvitor.ui.work.record.entity.CommentEntity;
import com.welvitor.ui.work.record.entity.WorkRecordEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Held by reference, so getCount and getView read the caller's list directly, and changes
     * appear after the adapter is notified.
     */
    private List<WorkRecordEntity> array;

    public WorkRecordListAdapter(Context context, List<WorkRecordEntity> array) {
        this.array = array;
        this.context = context;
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
        // The id is just the position, so it moves with the item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_work_record_list, null);

            holder = new ViewHolder();

            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mContentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mLabelLayout = (LinearLayout) convertView.findViewById(R.id.label_layout);
            holder.mGridView = (GridView) convertView.findViewById(R.id.grid_view);
            holder.mRiverText = (TextView) convertView.findViewById(R.id.river_text);
            holder.mPraiseImage = (ImageView) convertView.findViewById(R.id.praise_image);
            holder.mCommentImage = (ImageView) convertView.findViewById(R.id.comment_image);

            holder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
            holder.mPraiseResultText = (TextView) convertView.findViewById(R.id.praise_result_text);
            holder.mLine = convertView.findViewById(R.id.line);
            holder.mCommentListView = (ListView) convertView.findViewById(R.id.comment_list_view);
            // Converts a 0.3 dp divider into pixels for the current screen density.
            holder.mCommentListView.setDividerHeight(Level1Util.dip2px(context, 0.3f));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WorkRecordEntity entity = array.get(position);

        holder.mNameText.setText(new StringBuilder(entity.getUserName())
                .append("的工作记录"));
        // The limit of -1 keeps empty pieces, and index 0 always exists. For example, "Cleared
        // bank||A&&B" shows "Cleared bank", and text without "||" shows in full.
        holder.mContentText.setText(entity.getWorkContent().split("\\|\\|", -1)[0]);
        holder.mDateText.setText(new StringBuilder(entity.getCreateTime())
                .append("　　").append(entity.getAddress()));
        holder.mRiverText.setText(new StringBuilder(entity.getRiverName())
                .append("(").append(entity.getDykSection()).append(")"));
        // With no path, any pending Glide load on this reused view is cleared first, so a late
        // image from an earlier row cannot replace the default head icon.
        if (!TextUtils.isEmpty(entity.getHeadImagePath())) {
            Glide.with(context).load(entity.getHeadImagePath())
                    .placeholder(R.drawable.head_icon)
                    .error(R.drawable.head_icon)
                    .into(holder.mImage);
        } else {
            Glide.clear(holder.mImage);
            holder.mImage.setImageResource(R.drawable.head_icon);
        }
        // Listeners are reassigned on every bind so each one captures the position of the row now
        // shown. A click calls through mOnImageClickListener, which must already be set.
        holder.mImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnImageClickListener.onHeadClick(position);
            }
        });

        // This local array hides the field of the same name. Without a limit, split drops trailing
        // empty pieces, so "work||" yields one element and no tags are shown.
        String[] array = entity.getWorkContent().split("\\|\\|");
        if (array.length > 1) {
            // Each "&&" piece becomes a tag whose code is its index. For example, "work||A&&B"
            // gives {code "0", name "A"} and {code "1", name "B"}.
            String[] s = array[1].split("&&");

            JSONArray data = new JSONArray();
            JSONObject object;
            for (int i = 0; i < s.length; i++) {
                object = new JSONObject();
                try {
                    object.put("code", String.valueOf(i));
                    object.put("name", s[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data.put(object);
            }

            if (data.length() != 0) {
                // The label view is built read-only, with nothing preselected. Old chips are
                // removed before adding it, so a reused row does not keep the previous record's
                // tags.
                LabelSelectUI labelSelectUI = new LabelSelectUI(context, "code", "name", new String[0]);
                labelSelectUI.setClickable(false);
                labelSelectUI.create(data);
                holder.mLabelLayout.removeAllViews();
                holder.mLabelLayout.addView(labelSelectUI);
            } else {
                holder.mLabelLayout.removeAllViews();
            }
        } else {
            holder.mLabelLayout.removeAllViews();
        }

        // A fresh grid adapter is made for each bind. The click passes the row position together
        // with the index of the tapped image.
        PatrolGridAdapter adapter = new PatrolGridAdapter(context, entity.getImageArray());
        holder.mGridView.setAdapter(adapter);
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                mOnImageClickListener.onClick(position, position1);
            }
        });
        holder.mCommentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnImageClickListener.onCommentClick(position);
            }
        });
        /**
         * 点赞和评论
         */
        if (entity.getPraiseArray().size() == 0 && entity.getCommentArray().size() == 0) {
            // The whole praise and comment block is hidden only when both lists are empty.
            holder.mCommentLayout.setVisibility(View.GONE);
        } else {
            holder.mCommentLayout.setVisibility(View.VISIBLE);
        }

        if (entity.getPraiseArray().size() == 0) {
            holder.mPraiseResultText.setVisibility(View.GONE);
        } else {
            holder.mPraiseResultText.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            List<CommentEntity> mList = entity.getPraiseArray();
            // Joins names with a full-width comma and adds none after the last name. For example,
            // ["A","B","C"] gives "A，B，C".
            for (int i = 0; i < mList.size(); i++) {
                builder.append(mList.get(i).getUserName());
                if (i != entity.getPraiseArray().size() - 1) {
                    builder.append("，");
                }
            }
            holder.mPraiseResultText.setText(builder);
        }

        // The second icon marks a record the current user has already praised.
        if (entity.isPraise()) {
            holder.mPraiseImage.setImageResource(R.drawable.work_record_praise_icon2);
        } else {
            holder.mPraiseImage.setImageResource(R.drawable.work_record_praise_icon);
        }
        holder.mPraiseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPraise is read at click time from the captured entity, so a record that is
                // already praised does not forward another praise.
                if (!entity.isPraise()) {
                    mOnImageClickListener.onPraiseClick(position);
                }
            }
        });

        // The nested comment list gets a new adapter on every bind, matching this row's entity.
        CommentListAdapter adapter2 = new CommentListAdapter(context, entity.getCommentArray());
        holder.mCommentListView.setAdapter(adapter2);

        // The separator between praises and comments is shown only when both lists are non-empty.
        if (entity.getCommentArray().size() == 0) {

            holder.mLine.setVisibility(View.GONE);
        } else if (entity.getPraiseArray().size() == 0) {

            holder.mLine.setVisibility(View.GONE);
        } else {

            holder.mLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the views looked up once per inflated row, so reused rows skip findViewById.
     */
    private static final class ViewHolder {
        ImageView mImage;
        TextView mContentText;
        TextView mDateText;
        TextView mNameText;
        LinearLayout mLabelLayout;
        GridView mGridView;
        TextView mRiverText;
        ImageView mPraiseImage;
        ImageView mCommentImage;

        LinearLayout mCommentLayout;
        TextView mPraiseResultText;
        View mLine;
        ListView mCommentListView;
    }

    /**
     * One listener is shared by all rows. Each callback tells them apart by the row position it
     * captured.
     */
    private OnImageClickListener mOnImageClickListener;

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
    }

    /**
     * onClick receives the row position and then the index of the image within that row's grid.
     * The other methods receive only the row position.
     */
    public interface OnImageClickListener {
        void onClick(int position1, int position2);

        void onHeadClick(int position);

        void onPraiseClick(int position);

        void onCommentClick(int position);
    }
}

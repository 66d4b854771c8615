/*
 * Shows one message received in the launching bundle under "data": its content, its address (or a
 * fallback label when the address is empty) and a grid of its images. Tapping an image opens
 * ImageBrowseActivity at that position with the remote path of every image. When the message is
 * unread, initView issues a "markMessage" query, and addParamObject supplies the message id with
 * isRead set to "1" as its fields. initAllLayout ignores the response.
 */
package com.welvitor.ui.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.entity.MessageEntity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectorMessageDetailActivity extends BaseActivity {

    private TextView mContentText;
    private TextView mLocationText;
    private GridView mGridView;


    /**
     * Set only in getBundles and dereferenced throughout initView, so a non-null "data" extra must
     * already have been read before the view is built.
     */
    private MessageEntity mEntity;

    @Override
    protected void getBundles(Bundle extras) {
        mEntity = (MessageEntity) extras.getSerializable("data");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("通知消息");
        View.inflate(this, R.layout.activity_inspector_message_detail, frameLayout);

        initParam();
        // Already-read messages skip the query, so opening the same message twice sends at most
        // one mark request per unread state.
        if (!mEntity.isRead()) {
            queryData("", "markMessage", 1);
        }
    }

    private void initParam() {
        mContentText = (TextView) findViewById(R.id.content_text);
        mContentText.setText(mEntity.getContent());

        mLocationText = (TextView) findViewById(R.id.location_text);
        // TextUtils.isEmpty treats both null and "" as missing, so either case shows the fallback
        // label.
        if (!TextUtils.isEmpty(mEntity.getAddress())) {
            mLocationText.setText(mEntity.getAddress());
        } else {
            mLocationText.setText("未知位置");
        }

        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter receives the entity's own image list, and the click handler below reads the
        // same list, so grid positions and browser indexes line up.
        PatrolGridAdapter adapter = new PatrolGridAdapter(this, mEntity.getImageArray());
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);


                // Rebuilt on every tap; each element is cast to ImageEntity, so a list holding any
                // other type throws ClassCastException here.
                ArrayList<String> imageArray = new ArrayList<>();
                for (int j = 0; j < mEntity.getImageArray().size(); j++) {
                    ImageEntity entity = (ImageEntity) mEntity.getImageArray().get(j);
                    imageArray.add(entity.getRemotePath());
                }
                bundle.putStringArrayList("imgs", imageArray);

                forward(InspectorMessageDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("ids", mEntity.getId());
        // Sent as the string "1", not a number or boolean.
        jsonObject.put("isRead", "1");
    }

    @Override
    protected void initAllLayout(JSONObject jb, Call call) throws Exception {

    }
}

/*
 * Shows one saved work-log entry, passed in as a WorkRecordEntity, and lets the user edit only its
 * text. Tapping a picture in the photo grid opens a full-screen browser at that picture. Saving
 * sends updateUserWorkLog with the edited text, copies the id, user, coordinates and address
 * unchanged from the entity, and closes the screen when the server reports status "0".
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.govern.entity.WorkRecordEntity;
import com.welvitor.ui.patrol.ImageBrowseActivity;
import com.welvitor.ui.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：工作记录详情页面
 */
public class WorkRecordDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBackImage;
	private TextView mTitleText;
	private TextView mSaveText;
	private EditText mEditText;
	private TextView mLocationText;
	private GridView mGridView;
	private PatrolGridAdapter mGridAdapter;

	private WorkRecordEntity mEntity;

	private String content;

	@Override
	protected void getBundles(Bundle extras) {
		// Reads the entity under the key "data", where WorkRecordListActivity puts it; initParam
		// dereferences it, so it must be non-null.
		mEntity = (WorkRecordEntity) extras.getSerializable("data");
	}

	@Override
	protected void initView(FrameLayout contentLayout) {
		mTitleLayout.setVisibility(View.GONE);
		contentLayout.addView(View.inflate(this,
				R.layout.activity_work_record_detail, null));
		initParam();
	}

	/**
	 * 初始化控件
	 */
	private void initParam() {

		mBackImage = (ImageView) findViewById(R.id.back_image);
		mBackImage.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mSaveText = (TextView) findViewById(R.id.save_text);
		mSaveText.setOnClickListener(this);
		mTitleText.setText(mEntity.getCreateTime());
		mEditText = (EditText) findViewById(R.id.content_edit);
		mEditText.setText(mEntity.getWorkContent());
		mLocationText = (TextView) findViewById(R.id.location_text);
		mLocationText.setText(mEntity.getAddress());
		mGridView = (GridView) findViewById(R.id.grid_view);

		// The adapter and the browser both index mEntity's image array, so a tapped grid position
		// is also the index into the imgs list passed along.
		mGridAdapter = new PatrolGridAdapter(this, mEntity.getImageArray());
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Bundle extras = new Bundle();
				extras.putInt("position", position);
				ArrayList<String> imgs = new ArrayList<String>();
				// Every image's remote path is passed, not just the tapped one, so the browser can
				// page through them starting at "position".
				for (int i = 0; i < mEntity.getImageArray().size(); i++) {
					imgs.add(((ImageEntity) mEntity.getImageArray().get(i)).getRemotePath());
				}
				extras.putStringArrayList("imgs", imgs);
				forward(WorkRecordDetailActivity.this, extras,
						ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
			}
		});

		// Places the cursor at the end of the loaded text.
		mEditText.setSelection(mEditText.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackImage)) {

			back();

		} else if (v.equals(mSaveText)) {
			content = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				PromptUtils.instance.displayToastString(this, false, "内容不能为空！");
				return;
			}
			// The comparison is made after trimming, so an edit that only adds surrounding spaces
			// counts as no change and nothing is sent.
			if (mEntity.getWorkContent().equals(content)) {
				PromptUtils.instance
						.displayToastString(this, false, "记录没有变化！");
				return;
			}
			queryData("", "updateUserWorkLog", 1);
		}
	}

	@Override
	protected void addParamObject(JSONObject jsonObject)
			throws JSONException {
		// Only workContent changes; every other field is sent back as loaded, so the coordinates
		// are whatever the list screen parsed.
		jsonObject.put("id", mEntity.getId());
		jsonObject.put("userId", mEntity.getUserId());
		jsonObject.put("logType", "1");
		jsonObject.put("workContent", content);
		jsonObject.put("tlat", mEntity.getLat());
		jsonObject.put("tlng", mEntity.getLng());
		jsonObject.put("addr", mEntity.getAddress());
	}

	@Override
	protected void initAllLayout(JSONObject json, Call call)
			throws Exception {
		// On failure the screen stays open with the edit intact so the user can save again.
		if (json.optString("status").equals("0")) {
			PromptUtils.instance.displayToastString(
					WorkRecordDetailActivity.this, false, "记录修改成功！");
			back();
		} else {
			PromptUtils.instance.displayToastString(
					WorkRecordDetailActivity.this, false, "记录修改失败！");
		}
	}

}

/*
 * Shows the progress of one river-governance project. getBundles stores the id, river name, start
 * and end dates and completion value, and initParam uses them to fill the header, both progress
 * bars and the date range. initView then requests the stage list for this id, and initAllLayout
 * turns the response into stage entities in the list the adapter already holds. initAllLayout also
 * marks the first unfinished stage as current and sizes two weighted views to split the bar into
 * completed and remaining steps. Tapping a stage passes its name and content to
 * RiverGovernDetailContentActivity.
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.circleprogress.CircleProgress;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.govern.adapter.RiverGovernDetailAdapter;
import com.welvitor.ui.govern.entity.RiverGovernStepEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：河长治理详情页<br/>
 */

public class RiverGovernDetailActivity extends BaseActivity {

	/**
	 * Used as the last path segment of the stage query in initView.
	 */
	private String governanceId;
	private String riverName, startDate, endDate;
	/**
	 * Fed to both the circular bar, as a float, and the horizontal bar, cast to int, so 62.7 shows
	 * as 62 on the horizontal bar.
	 */
	private double complete;
	
	private TextView mTitleText;
	private ImageView mBackImage;
	
	private CircleProgress mProgress;
	private ProgressBar mHorProgress;
	private TextView mTimeText, mScheduleText, mPositionText;
	private View mLeftView, mRightView;
	
	private ListView mListView;
	private RiverGovernDetailAdapter mAdapter;
	/**
	 * The adapter is built around this same list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<RiverGovernStepEntity> datas = new ArrayList<>();
	
	@Override
	protected void getBundles(Bundle bundle) {
		if (bundle != null) {
			governanceId = bundle.getString("id");
			riverName = bundle.getString("riverName");
			startDate = bundle.getString("start");
			endDate = bundle.getString("end");
			complete = bundle.getDouble("complete");
		}
	}

	@Override
	protected void initView(FrameLayout view) {
		// The base title bar is hidden because the inflated layout carries its own title text and
		// back image.
		mTitleLayout.setVisibility(View.GONE);
		view.addView(View.inflate(this, R.layout.activity_river_govern_detail, null));
		initParam();
		// The response is handled by initAllLayout, which fills the stage list and the step
		// counters.
		queryData("", "riverGovernanceStage/" + governanceId, 0);
	}
	
	private void initParam() {
		mTitleText = (TextView)findViewById(R.id.title_text);
		mTitleText.setText(riverName);
		mBackImage = (ImageView)findViewById(R.id.back_image);
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mProgress = (CircleProgress)findViewById(R.id.circle_progress_bar);
		// White foreground arc over a blue gradient background.
		mProgress.setGradientColors(new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
		mProgress.setBgGradientColors(new int[] { 0xFF6C8CF4, 0xFF59BAF6 });
		mProgress.setValue((float) complete);
		
		mHorProgress = (ProgressBar)findViewById(R.id.progress_bar);
		mHorProgress.setProgress((int)complete);
		mTimeText = (TextView)findViewById(R.id.time_text);
		mScheduleText = (TextView)findViewById(R.id.schedule_text);
		// Turns a full timestamp of the form yyyy-MM-dd HH:mm:ss into a day of the form yyyy/MM/dd
		// for the range text.
		startDate = DateUtil.getInstance().convertDay_Type(startDate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
		endDate = DateUtil.getInstance().convertDay_Type(endDate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
		mTimeText.setText(new StringBuilder(startDate).append(" - ").append(endDate));
		mPositionText = (TextView)findViewById(R.id.position_text);
		mLeftView = (View)findViewById(R.id.left_view);
		mRightView = (View)findViewById(R.id.right_view);
		mListView = (ListView)findViewById(R.id.list_view);
		mAdapter = new RiverGovernDetailAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes datas directly because the list has no header rows.
				RiverGovernStepEntity entity = datas.get(position);
				bundle.putString("name", entity.getStageName());
				bundle.putString("content", entity.getStageContent());
				forward(RiverGovernDetailActivity.this, bundle, RiverGovernDetailContentActivity.class, false
						, BaseActivity.ANIM_TYPE.LEFT);
			}
		});
	}

	@Override
	protected void addParamObject(JSONObject obj) throws JSONException {

	}

	@Override
	protected void initAllLayout(JSONObject obj, Call call) throws Exception {
		// Clearing first makes a repeated response replace the stages instead of appending to
		// them.
		datas.clear();
		JSONArray array = obj.optJSONArray("datas");
		for (int i = 0 ; i < array.length() ; i ++) {
			JSONObject item = array.optJSONObject(i);
			RiverGovernStepEntity entity = new RiverGovernStepEntity();
			entity.setStageId(item.optString("stageId"));
			entity.setStageName(item.optString("stageName"));
			entity.setStageSeq(item.optString("stageSeq"));
			entity.setGovernanceId(item.optString("governanceId"));
			entity.setStageContent(item.optString("stageContent"));
			// Only the exact literal 是 counts as finished; any other value, including a missing
			// key that optString turns into "", marks the stage as not started.
			if (item.optString("isOver").equals("是")) {
				entity.setOver(true);
				entity.setState("0");	//已结束
			}
			else {
				entity.setOver(false);
				entity.setState("2");	//未开始
			}
			datas.add(entity);
		}
		// Index of the first unfinished stage, which also equals the number of finished stages
		// before it; it stays -1 when every stage is over or the list is empty.
		int count = -1; 
		for (int i = 0 ; i < datas.size() ; i ++) {
			if (!datas.get(i).isOver()) {
				count = i;
				break;
			}
		}
		
		// All stages are over, so the whole bar goes to the left view. An empty list shows "0/0".
		if (count == -1) {
			mScheduleText.setText(new StringBuilder(String.valueOf(datas.size())).append("/")
					.append(String.valueOf(datas.size())));
			mPositionText.setText(new StringBuilder("完成第").append(String.valueOf(datas.size())).append("步"));
			
			mLeftView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
			mRightView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			// State "1" marks the single current stage between the finished "0" and not-started
			// "2" ones.
			datas.get(count).setState("1");
			
			mScheduleText.setText(new StringBuilder(String.valueOf(count)).append("/")
					.append(String.valueOf(datas.size())));
			mPositionText.setText(new StringBuilder("完成第").append(String.valueOf(count)).append("步"));
			
			// Both views have width 0, so their weights split the bar; with stages over, over,
			// not, not, count is 2, giving weights 2 and 2, the text "2/4" and "完成第2步". When count
			// is 0, the left weight is 0 and the right view fills the bar.
			mLeftView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, count));
			mRightView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, datas.size() - count));
		}
		// Called after the current-stage state is set, so the rows redraw with the final states.
		mAdapter.notifyDataSetChanged();
	}

}

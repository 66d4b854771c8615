/*
 * Shows one user's work-log records for a chosen month in a pull-to-refresh list, and lets the
 * viewer praise or comment on a record. getBundles fixes the user id and sets the month to the
 * current one. onResume, the month picker and the pull gestures start list requests.
 * addParamObject fills each request's parameters according to its visitType. initAllLayout matches
 * each reply against the stored calls: list replies are parsed into entities, and a successful
 * praise or comment reply triggers a new list request. Paging uses pageNo, maxPage and pullFlag,
 * and a praise or comment uses userWorkLogId, commentType and comments, all shared between these
 * callbacks.
 */
package com.welvitor.ui.work.record;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.record.adapter.WorkRecordListAdapter;
import com.welvitor.ui.work.record.entity.CommentEntity;
import com.welvitor.ui.work.record.entity.WorkRecordEntity;
import com.welvitor.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人巡河记录列表
 */
public class WorkRecordOnesListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The adapter is built on this same list instance, so rows are changed in place with clear and
	 * add, followed by notifyDataSetChanged.
	 */
	private List<WorkRecordEntity> array = new ArrayList<WorkRecordEntity>();
	/**
	 * pageNo is 1-based. It goes back to 1 on pull-down and on a month change, and goes up by one
	 * on pull-up while it is below maxPage.
	 */
	private int pageNo = 1;
	/**
	 * pullFlag is -1 after a pull-down and 1 after a pull-up until its reply is handled, else 0.
	 * It picks which refresh indicator initAllLayout completes and whether the page is appended.
	 */
	private int maxPage, pullFlag = 0;
	/**
	 * userWorkLogId, commentType and comments are set just before a praise or comment request;
	 * addParamObject reads them when it builds that request.
	 */
	private String today, currentUserId, userWorkLogId, commentType,
			comments;
	/**
	 * Each index matches a slot in calls: 0 is the list query, 1 is praise, 2 is comment.
	 */
	private String[] visitTypes = new String[] { "list", "praise", "comment" };
	/**
	 * initAllLayout decides what a reply is by comparing its Call by reference with these slots,
	 * so each slot holds the most recent Call of that kind.
	 */
	private Call[] calls = new Call[3];
	// 是否是第一次进来，false为否
	private boolean isFirstCome = true;

	// View
	private ImageView mBackImage;
	private PullToRefreshListView mParentView;
	private ListView mListView;
	private WorkRecordListAdapter mAdapter;
	private LinearLayout mDateLayout;

	@Override
	protected void getBundles(Bundle savedInstanceState) {
		// The month value starts as the current month in yyyyMM form, and today also serves as the
		// picker's upper limit.
		currentUserId = savedInstanceState.getString("userId");
		today = DateUtil.getInstance().getToday("yyyyMM");
		statDate = today;
	}

	@Override
	protected void initView(FrameLayout taskContentContainer) {
		mTitleLayout.setVisibility(View.GONE);
		View.inflate(this, R.layout.activity_work_record_list_ones,
				taskContentContainer);
		// This view is sized to the full device width and the status-bar height.
		LinearLayout layout = (LinearLayout) findViewById(R.id.filer_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Level1Util.getDeviceWidth(this),
				Level1Util.getStatusBarHeight(this));
		layout.setLayoutParams(params);
		mBackImage = (ImageView) findViewById(R.id.back_image);
		mBackImage.setOnClickListener(this);
		mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
		// Must run after mDateLayout is looked up, because the picker is added into it.
		initDateView();
		mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
		mParentView.setPullRefreshEnabled(true);
		mParentView.setPullLoadEnabled(true);
		mParentView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新
						mParentView.setLastUpdatedLabel(DateUtil.getInstance()
								.getToday("MM-dd HH:mm:ss"));
						// The list is emptied right away; initAllLayout later completes the
						// pull-down indicator because pullFlag is -1.
						pullFlag = -1;
						pageNo = 1;
						array.clear();
						mAdapter.notifyDataSetChanged();
						calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载
						pullFlag = 1;
						// Example: with maxPage 3 and pageNo 3 nothing is requested; the toast
						// shows, the indicator closes and pullFlag goes back to 0.
						if (pageNo < maxPage) {
							pageNo += 1;
							calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
						} else {
							PromptUtils.instance.displayToastString(
									WorkRecordOnesListActivity.this, false,
									"数据已全部加载完毕！");
							mParentView.onPullUpRefreshComplete();
							pullFlag = 0;
						}
					}
				});
		mListView = mParentView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#E7E7E8")));
		mListView.setDividerHeight(Level1Util.dip2px(this, 0.8f));
		mListView.setVerticalScrollBarEnabled(false);
		mAdapter = new WorkRecordListAdapter(WorkRecordOnesListActivity.this,
				array);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The detail screen receives the tapped entity through the bundle key "data".
				bundle.putSerializable("data", (Serializable) array.get(position));
				forward(WorkRecordOnesListActivity.this, bundle,
						WorkRecordDetailActivity.class, false,
						BaseActivity.ANIM_TYPE.LEFT);
			}
		});
		mAdapter
				.setOnImageClickListener(new WorkRecordListAdapter.OnImageClickListener() {
					@Override
					public void onClick(int position, int childPosition) {
						Bundle bundle = new Bundle();
						bundle.putInt("position", childPosition);// 点哪张图放大
						// This local list hides the field, so the record is read through
						// WorkRecordOnesListActivity.this.array.
						ArrayList<String> array = new ArrayList<String>();
						WorkRecordEntity entity = WorkRecordOnesListActivity.this.array
								.get(position);
						// Holds only the paths kept during parsing, those starting with "http";
						// childPosition chooses the picture that opens first.
						for (int i = 0; i < entity.getImageArray().size(); i++) {
							array.add(entity.getImageArray().get(i)
									.getRemotePath());
						}
						bundle.putStringArrayList("imgs", array);
						forward(WorkRecordOnesListActivity.this, bundle,
								ImageBrowseActivity.class, false,
								BaseActivity.ANIM_TYPE.LEFT);
					}

					@Override
					public void onPraiseClick(int position) {
						WorkRecordEntity entity = array.get(position);
						userWorkLogId = entity.getId();
						// A praise is sent as commentType "1" with empty comment text.
						commentType = "1";
						comments = "";
						calls[1] = queryData(visitTypes[1],
								"addUserWorkLogComment", 1);
					}

					@Override
					public void onCommentClick(int position) {
						Dialog dialog = getCommentDialog(position);
						dialog.show();
					}

					@Override
					public void onHeadClick(int position) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume uses the three-argument queryData; later resumes, such as returning
		// from the detail screen, use the five-argument form.
		if(isFirstCome){
			calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1);
			isFirstCome = false;
		}else {
			// pageNo is not reset and pullFlag is 0, so the reply replaces the list with the rows
			// of the current pageNo.
			calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackImage)) {
			back();
		}
	}

	@Override
	protected void addParamObject(JSONObject jsonObject) throws JSONException {
		if (jsonObject.optString("visitType").equals(visitTypes[0])) {
			// List requests ask for logType "1", 20 rows per page, and the viewed user's id, with
			// the month converted from yyyyMM to yyyy-MM.
			jsonObject.put("logType", "1");
			jsonObject.put("monthParam", DateUtil.getInstance()
					.convertDay_Type(statDate, "yyyyMM", "yyyy-MM"));
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", 20);
			jsonObject.put("userId", currentUserId);
		} else {
			// For praise and comment, userId comes from gf.getUserId() rather than currentUserId.
			jsonObject.put("userWorkLogId", userWorkLogId);
			jsonObject.put("userId", gf.getUserId());
			jsonObject.put("comments", comments);
			jsonObject.put("commentType", commentType);
		}
	}

	@Override
	protected void initAllLayout(JSONObject response, Call call)
			throws Exception {
		if (call == calls[0]) {
			// Closes whichever refresh indicator started this request; a plain reload has pullFlag
			// 0 and closes none.
			if (pullFlag == -1) {
				mParentView.onPullDownRefreshComplete();
			} else if (pullFlag == 1) {
				mParentView.onPullUpRefreshComplete();
			}
			// When "pages" is absent, maxPage is 1, so pull-up asks for no further page.
			maxPage = response.optInt("pages", 1);
			JSONArray dataArray = response.optJSONArray("datas");
			// Rows are appended only after a pull-up; in every other case the page replaces the
			// list.
			if (pullFlag != 1) {
				array.clear();
			}
			pullFlag = 0;
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject object = dataArray.optJSONObject(i);
				WorkRecordEntity entity = new WorkRecordEntity();
				entity.setId(object.optString("id"));
				entity.setUserId(object.optString("userId"));
				entity.setUserName(object.optString("userName"));
				entity.setWorkContent(object.optString("workContent"));
				entity.setCreateTime(object.optString("createTime"));
				entity.setLat(object.optDouble("tLat"));
				entity.setLng(object.optDouble("tLng"));
				entity.setAddress(object.optString("addr"));
				entity.setHeadImagePath(object.optString("fileOnlinePath"));
				entity.setRiverName(object.optString("riverName"));
				entity.setDykSection(object.optString("dykeSection"));
				entity.setShore(object.optString("shore"));
				JSONArray imageArray = object.optJSONArray("fileInfos");
				List<ImageEntity> imageList = new ArrayList<ImageEntity>();
				if (imageArray != null && imageArray.length() > 0) {
					for (int j = 0; j < imageArray.length(); j++) {
						JSONObject obj = imageArray.optJSONObject(j);
						ImageEntity imageEntity = new ImageEntity();
						imageEntity.setRemotePath(obj
								.optString("fileOnlinePath"));
						// Only remote paths starting with "http" are kept, and the thumbnail uses
						// the same path.
						if (imageEntity.getRemotePath().startsWith("http")) {
							imageEntity.setThumbPath(imageEntity
									.getRemotePath());
							imageList.add(imageEntity);
						}
					}
				}
				entity.setImageArray(imageList);
				JSONArray commentArray = object
						.optJSONArray("userWorkLogComment");
				List<CommentEntity> praiseArray = new ArrayList<CommentEntity>();
				List<CommentEntity> reviewArray = new ArrayList<CommentEntity>();
				boolean praise = false;
				if (commentArray != null && commentArray.length() > 0) {
					for (int j = 0; j < commentArray.length(); j++) {
						JSONObject obj = commentArray.optJSONObject(j);
						CommentEntity commentEntity = new CommentEntity();
						commentEntity.setId(obj.optString("id"));
						commentEntity.setUserId(obj.optString("userId"));
						commentEntity.setUserName(obj.optString("userName"));
						commentEntity
								.setCommentType(obj.optString("commentType"));
						commentEntity.setComments(obj.optString("comments"));
						commentEntity.setCreateTime(obj.optString("createTime"));
						commentEntity.setUserWorkLogId(obj
								.optString("userWorkLogId"));
						// Type "1" counts as a praise and every other type as a comment. The
						// record is marked praised when any praise's userId equals gf.getUserId().
						if (commentEntity.getCommentType().equals("1")) {
							praiseArray.add(commentEntity);
							if (commentEntity.getUserId().equals(gf.getUserId())) {
								praise = true;
							}
						} else {
							reviewArray.add(commentEntity);
						}
					}
				}else{
					praise = false;
				}
				entity.setPraise(praise);
				entity.setPraiseArray(praiseArray);
				entity.setCommentArray(reviewArray);
				array.add(entity);
			}
			mAdapter.notifyDataSetChanged();
			// The toast shows only when the list is empty after the rows are added.
			if (array.size() == 0) {
				PromptUtils.instance.displayToastString(this, false, "暂无数据");
			}
		} else {
			// Status "0" means success, and the list is fetched again so the new praise or comment
			// shows.
			if (response.optString("status").equals("0")) {
				//点赞或评论之后再查询一次数据
				calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
			} else {
				String text = "点赞失败";
				// Tells praise from comment by which slot the failed Call occupies.
				if (call == calls[1]) {
					text = "点赞失败";
				} else {
					text = "评论失败";
				}
				PromptUtils.instance.displayToastString(this, false, text);
			}
		}
	}

	// 日期
	private void initDateView() {
		int padding = Level1Util.dip2px(this, 5);
		DateUI dateUI = new DateUI(this);
		// The picker works by month ("M"), can't go beyond the current month, and opens on
		// statDate.
		dateUI.setMaxDate(today);
		dateUI.setMinDate("201801");
		dateUI.setDateType("M");
		dateUI.create(statDate);
		dateUI.setTextSize(14);
		dateUI.setPadding(0, padding, 0, padding);
		dateUI.setTextColor(Color.WHITE);
		dateUI.setOnSelectListener(new DateUI.OnSelectListener() {
			@Override
			public void OnSelected(String texts) {
				// The selected text becomes statDate, which addParamObject reads as yyyyMM.
				// pullFlag stays 0, so the reply replaces the list.
				statDate = texts;
				pageNo = 1;
				calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1);
			}
		});
		// Clearing first keeps a second call from stacking two pickers.
		mDateLayout.removeAllViews();
		mDateLayout.addView(dateUI);
	}

	// 评论Dialog
	private Dialog getCommentDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
		dialog.setContentView(R.layout.dialog_work_record_comment);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog spans the device width and sits at the bottom of the screen.
		p.width = Utils.getDeviceWidth(this);
		p.gravity = Gravity.BOTTOM;
		window.setAttributes(p);
		final EditText editText = (EditText) dialog.findViewById(R.id.edit);
		TextView sendText = (TextView) dialog.findViewById(R.id.send_text);
		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces is refused and the dialog
				// stays open.
				comments = editText.getText().toString().trim();
				if (TextUtils.isEmpty(comments)) {
					PromptUtils.instance.displayToastString(
							WorkRecordOnesListActivity.this, false, "评论不能为空！");
					return;
				}
				dialog.dismiss();
				// The record is looked up by the captured position only when Send is pressed; the
				// comment is then sent as commentType "2".
				WorkRecordEntity entity = array.get(position);
				userWorkLogId = entity.getId();
				commentType = "2";
				calls[2] = queryData(visitTypes[2], "addUserWorkLogComment", 1);
			}
		});
		return dialog;
	}

}

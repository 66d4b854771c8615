package com.welvitor.ui.complaint;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.ComplaintAdapter;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout[] mLayouts = new LinearLayout[3];
    private TextView[] mTexts = new TextView[3];
    private View[] mLines = new View[3];

    private RelativeLayout mTopLayout1;
    private RelativeLayout mTopLayout2;
    private TextView mMyselfText;
    private TextView mManageText;

    private TextView mCancelText;
    private CheckBox mCheckBox;
    private RelativeLayout mBottomLayout;
    private TextView mSelectCountText;
    private TextView mSuperviseText;
    private TextView mHandlerText;

    private ListView mListView;
    private ComplaintAdapter mAdapter;

    private int currentIndex = 0;
    private boolean isShowCheck = false;

    private List<ComplaintEntity> allDataArray = new ArrayList<ComplaintEntity>();
    /**
     * This is the list handed to the adapter, so it is only ever cleared and refilled in place.
     * Reassigning it would leave the adapter showing the old list. Every change is followed by
     * notifyDataSetChanged.
     */
    private List<ComplaintEntity> showDataArray = new ArrayList<ComplaintEntity>();

    private String riverId;

    @Override
    protected void getBundles(Bundle mBundle) {
        riverId = ((MainApplication) getApplication()).getGlobalField()
                .getRiverId();
    }

    @Override
    protected void initView(FrameLayout mContainerLayout) {
        mTitleTv.setText("投诉记录");
        mRightButton.setImageResource(R.drawable.app_search_white);
        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forward(ComplaintListActivity.this, null, ComplaintSearchActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        mContainerLayout.addView(
                View.inflate(this, R.layout.activity_complaint, null));
        initParam();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on screens opened from this list show up when
		// returning to it.
		queryData("", "riverComplaintInfo", 1);
	}

    private void initParam() {
        mLayouts[0] = (LinearLayout) findViewById(R.id.layout1);
        mLayouts[1] = (LinearLayout) findViewById(R.id.layout2);
        mLayouts[2] = (LinearLayout) findViewById(R.id.layout3);
        mLayouts[0].setOnClickListener(this);
        mLayouts[1].setOnClickListener(this);
        mLayouts[2].setOnClickListener(this);

        mTexts[0] = (TextView) findViewById(R.id.text1);
        mTexts[1] = (TextView) findViewById(R.id.text2);
        mTexts[2] = (TextView) findViewById(R.id.text3);

        mLines[0] = findViewById(R.id.line1);
        mLines[1] = findViewById(R.id.line2);
        mLines[2] = findViewById(R.id.line3);

        mTopLayout1 = (RelativeLayout) findViewById(R.id.top_layout1);
        mTopLayout2 = (RelativeLayout) findViewById(R.id.top_layout2);
        mMyselfText = (TextView) findViewById(R.id.myself_text);
        // The tag holds the "only mine" toggle as a Boolean. It must be set here because onClick
        // and initAllLayout unbox it, and a missing tag would fail there.
        mMyselfText.setTag(false);
        mMyselfText.setOnClickListener(this);
        mManageText = (TextView) findViewById(R.id.manage_text);
        mManageText.setOnClickListener(this);
        mCancelText = (TextView) findViewById(R.id.cancel_text);
        mCancelText.setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Select-all marks every visible row, so the count is either all of them
                        // or zero.
                        int count = 0;
                        for (int i = 0; i < showDataArray.size(); i++) {
                            showDataArray.get(i).setChecked(isChecked);
                        }
                        mAdapter.notifyDataSetChanged();

                        if (isChecked) {
                            count = showDataArray.size();
                        }
                        mSelectCountText.setText(new StringBuilder(
                                String.valueOf(count)).append("条").toString());
                    }
                });

        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mSelectCountText = (TextView) findViewById(R.id.select_count_text);
        mSuperviseText = (TextView) findViewById(R.id.supervise_text);
        mSuperviseText.setOnClickListener(this);
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mHandlerText.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ComplaintAdapter(this, showDataArray);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In manage mode a tap toggles the row's selection instead of opening it, and the
                // count is recomputed by scanning all visible rows.
                if (isShowCheck) {
                    boolean isChecked = showDataArray.get(position)
                            .isChecked();
                    showDataArray.get(position).setChecked(!isChecked);
                    mAdapter.notifyDataSetChanged();

                    int count = 0;
                    for (int i = 0; i < showDataArray.size(); i++) {
                        if (showDataArray.get(i).isChecked()) {
                            count++;
                        }
                    }
                    mSelectCountText.setText(new StringBuilder(
                            String.valueOf(count)).append("条").toString());
                } else {
                    ComplaintEntity entity = showDataArray.get(position);
                    Bundle b = new Bundle();
                    b.putString("complaintEventId", entity.getId());
                    b.putBoolean("fromList", true);
                    forward(ComplaintListActivity.this, b, PatrolQuestionDetailActivity.class,
                            false, ANIM_TYPE.LEFT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Flips the "only mine" toggle, then rebuilds the tab from scratch and, when on, keeps
        // only complaints whose first deal record is appointed to userId. Complaints with no deal
        // record are dropped while the filter is on. Turning it off restores the whole tab.
        if (v.equals(mMyselfText)) {
            if ((Boolean) (mMyselfText.getTag())) {
                mMyselfText.setTextColor(Color.parseColor("#0085FF"));
                mMyselfText
                        .setBackgroundResource(R.drawable.complaint_myself_unselect_bg);
                mMyselfText.setTag(false);
            } else {
                mMyselfText.setTextColor(Color.WHITE);
                mMyselfText
                        .setBackgroundResource(R.drawable.complaint_myself_select_bg);
                mMyselfText.setTag(true);
            }

            boolean isChecked = (Boolean) (mMyselfText.getTag());
            getShowArray();
            if (isChecked) {
                List<ComplaintEntity> tempArray = new ArrayList<ComplaintEntity>();
                tempArray.addAll(showDataArray);
                showDataArray.clear();
                for (int i = 0; i < tempArray.size(); i++) {
                    ComplaintEntity entity = tempArray.get(i);
                    if (entity.getDealUserArray().size() > 0) {
                        if (entity.getDealUserArray().get(0).getAppointUserId()
                                .equals(userId)) {
                            showDataArray.add(entity);
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(mManageText)) {
            mTopLayout1.setVisibility(View.GONE);

            mTopLayout2.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);

            isShowCheck = true;
            mAdapter.setShowCheck(true);
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(mCancelText)) {
            mTopLayout1.setVisibility(View.VISIBLE);

            mTopLayout2.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);

            isShowCheck = false;
            mAdapter.setShowCheck(false);
            // Clearing selections here means re-entering manage mode starts with nothing selected.
            for (int i = 0; i < showDataArray.size(); i++) {
                showDataArray.get(i).setChecked(false);
            }
            mCheckBox.setChecked(false);
            mSelectCountText.setText(new StringBuilder(
                    String.valueOf(0)).append("条").toString());
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(mSuperviseText)) {

        } else if (v.equals(mHandlerText)) {
            forward(this, null, QuestionHandleActivity.class, false, ANIM_TYPE.LEFT);
        } else {
            for (int i = 0; i < mLayouts.length; i++) {
                mTexts[i].setTextColor(Color.parseColor("#999999"));
                mLines[i].setVisibility(View.INVISIBLE);
            }

            mManageText.setVisibility(View.GONE);

            showDataArray.clear();
            if (v.equals(mLayouts[0])) {
                currentIndex = 0;
                mTexts[0].setTextColor(Color.parseColor("#3083F5"));
                mLines[0].setVisibility(View.VISIBLE);

                // Only tab 0 shows the header holding the "only mine" toggle.
                mTopLayout1.setVisibility(View.VISIBLE);
                mManageText.setVisibility(View.VISIBLE);

                boolean isChecked = (Boolean) (mMyselfText.getTag());
                getShowArray();
                if (isChecked) {
                    List<ComplaintEntity> tempArray = new ArrayList<ComplaintEntity>();
                    tempArray.addAll(showDataArray);
                    showDataArray.clear();
                    for (int i = 0; i < tempArray.size(); i++) {
                        ComplaintEntity entity = tempArray.get(i);
                        if (entity.getDealUserArray().size() > 0) {
                            if (entity.getDealUserArray().get(0)
                                    .getAppointUserId().equals(userId)) {
                                showDataArray.add(entity);
                            }
                        }
                    }
                }
            } else if (v.equals(mLayouts[1])) {
                currentIndex = 1;
                mTexts[1].setTextColor(Color.parseColor("#3083F5"));
                mLines[1].setVisibility(View.VISIBLE);

                mTopLayout1.setVisibility(View.GONE);
                getShowArray();
            } else if (v.equals(mLayouts[2])) {
                currentIndex = 2;
                mTexts[2].setTextColor(Color.parseColor("#3083F5"));
                mLines[2].setVisibility(View.VISIBLE);

                mTopLayout1.setVisibility(View.GONE);
                getShowArray();
            }
            mAdapter.notifyDataSetChanged();
            // setSelection jumps to the top immediately. The posted smooth scroll runs after the
            // list has laid out the new data, so it also ends at the top.
            mListView.setSelection(0);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        GlobalField globalField = ((MainApplication)getApplication()).getGlobalField();
        jsonObject.put("userId", globalField.getUserId());
        jsonObject.put("userType", globalField.getUserType());

        jsonObject.put("orgId", globalField.getOrgId());

        // Asks for every record in a single page. Tabs and the "only mine" filter work locally on
        // this full set, so paging would leave tabs incomplete.
        jsonObject.put("pageSize", Integer.MAX_VALUE);
        jsonObject.put("pageNo", 1);
    }

    @Override
    protected void initAllLayout(JSONObject mJsonObject, Call mCall)
            throws Exception {
        // Cleared before parsing because onResume reloads every time; without this, records would
        // be duplicated on each return to the screen.
        allDataArray.clear();
        parseComplaintData(mJsonObject.optJSONArray("datas"));
        getShowArray();

        boolean isChecked = (Boolean) (mMyselfText.getTag());
        // The "only mine" filter applies only to tab 0. The toggle state survives tab switches and
        // refreshes, so it is reapplied after each reload.
        if (currentIndex == 0 && isChecked) {
            List<ComplaintEntity> tempArray = new ArrayList<ComplaintEntity>();
            tempArray.addAll(showDataArray);
            showDataArray.clear();
            for (int i = 0; i < tempArray.size(); i++) {
                ComplaintEntity entity = tempArray.get(i);
                if (entity.getDealUserArray().size() > 0) {
                    if (entity.getDealUserArray().get(0).getAppointUserId()
                            .equals(userId)) {
                        showDataArray.add(entity);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void parseComplaintData(JSONArray array) {   //解析数据
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(object.optString("complaintEventId"));
            entity.setRiverId(object.optString("subRiverId"));

            // An empty or missing river name is shown as 未填写.
            if (TextUtils.isEmpty(object.optString("riverName"))) {
                entity.setRiverName("未填写");
            } else {
                entity.setRiverName(object.optString("riverName"));
            }

            entity.setContent(object.optString("content"));
            entity.setDescStr(object.optString("desc"));

            // content is read as "key:value" pairs joined by ";", e.g. "气味:臭;颜色:黑" sets smell to 臭
            // and color to 黑. A pair that does not split into exactly two parts is skipped, and
            // String.split drops trailing empty strings, so "气味:" is skipped too. Unknown keys are
            // ignored.
            String[] contentArray = entity.getContent().split(";");
            for (String s : contentArray) {
                String[] array2 = s.split(":");
                if (array2.length == 2) {
                    String value = array2[1];
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    switch (array2[0]) {
                    case "气味":
                        entity.setSmellStr(value);
                        break;
                    case "颜色":
                        entity.setColorStr(value);
                        break;
                    case "垃圾":
                        entity.setRubbishStr(value);
                        break;
                    case "污水":
                        entity.setSewageStr(value);
                        break;
                    }
                }
            }

            entity.setComplaintDate(object.optString("complaintDate"));
            // optDouble yields NaN when the coordinate is missing or not numeric.
            entity.setLat(object.optDouble("tLat"));
            entity.setLng(object.optDouble("tLng"));
            entity.setAddress(object.optString("addr"));
            entity.setTel(object.optString("tel"));

            entity.setUserName(object.optString("userName"));
            entity.setUserId(object.optString("userId"));

            entity.setStatus(object.optString("status"));

            JSONArray imageArray = object.optJSONArray("complaintFile");
            List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
            if (imageArray != null && imageArray.length() > 0) {
                for (int j = 0; j < imageArray.length(); j++) {
                    JSONObject object2 = imageArray.optJSONObject(j);
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setRemotePath(object2
                            .optString("fileOnlinePath"));
                    // Only paths starting with "http" are kept; optString gives "" for a missing
                    // path, so such entries are dropped. The remote URL doubles as the thumbnail.
                    if (imageEntity.getRemotePath().startsWith("http")) {
                        imageEntity.setThumbPath(imageEntity.getRemotePath());
                        imageEntities.add(imageEntity);
                    }
                }
            }
            entity.setComplaintImageArray(imageEntities);

            // Deal records keep server order. Index 0 is the one the "only mine" filter checks.
            JSONArray dealUserArray = object.optJSONArray("dealComplaintInfo");
            List<ComplaintDealUserEntity> entities = new ArrayList<ComplaintDealUserEntity>();
            if (dealUserArray != null && dealUserArray.length() > 0) {
                for (int j = 0; j < dealUserArray.length(); j++) {
                    JSONObject object2 = dealUserArray.optJSONObject(j);
                    ComplaintDealUserEntity userEntity = new ComplaintDealUserEntity();
                    userEntity.setDealEventId(object2.optString("dealEventId"));
                    userEntity.setDealUserId(object2.optString("userId"));
                    userEntity.setDealUserName(object2.optString("userName"));
                    userEntity.setAppointUserId(object2
                            .optString("appointUserId"));
                    userEntity.setAppointUserName(object2
                            .optString("appointUserName"));
                    userEntity.setDealStatus(object2.optString("status"));
                    userEntity.setDealDate(object2.optString("dealDate"));
                    userEntity.setDealTel(object2.optString("tel"));
                    userEntity.setResult(object2.optString("result"));

                    JSONArray imageArray2 = object2.optJSONArray("dealFile");
                    List<ImageEntity> imageEntities2 = new ArrayList<ImageEntity>();
                    if (imageArray2 != null && imageArray2.length() > 0) {
                        for (int k = 0; k < imageArray2.length(); k++) {
                            JSONObject object3 = imageArray2.optJSONObject(k);
                            ImageEntity imageEntity = new ImageEntity();
                            imageEntity.setRemotePath(object3
                                    .optString("fileOnlinePath"));
                            if (imageEntity.getRemotePath().startsWith("http")) {
                                imageEntity.setThumbPath(imageEntity
                                        .getRemotePath());
                                imageEntities2.add(imageEntity);
                            }
                        }
                    }
                    userEntity.setDealImageArray(imageEntities2);
                    entities.add(userEntity);
                }
            }
            entity.setDealUserArray(entities);
            allDataArray.add(entity);
        }
    }

    /**
     * Rebuilds showDataArray from allDataArray for the current tab's status: tab 0 is "1", tab 1
     * is "2", anything else is "3". Any earlier "only mine" filtering is discarded, so callers
     * that need it must reapply it afterwards. Records with any other status appear in no tab.
     */
    private void getShowArray() {   //按当前标签对应的状态筛选数据
        String status = "3";
        switch (currentIndex) {
        case 0:
            status = "1";
            break;
        case 1:
            status = "2";
            break;
        }

        showDataArray.clear();
        for (int i = 0; i < allDataArray.size(); i++) {
            ComplaintEntity entity = allDataArray.get(i);
            if (entity.getStatus().equals(status)) {
                showDataArray.add(entity);
            }
        }
    }
}

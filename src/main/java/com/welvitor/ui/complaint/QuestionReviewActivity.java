/*
 * Lets a reviewer judge how a complaint was handled: return it, mark it finished, or mark it
 * finished and excellent, with an opinion and optional photos. Three image buttons act as one
 * choice group kept in isFinish and isSuper, and addParamObject turns them into the status and
 * complaintStatus codes. Submission follows the same path as the handling screen: the opinion is
 * required, a new dealEventId is generated, photos are uploaded first if there are any, and then
 * handComplaintInfo is sent. initAllLayout reads the reply and closes the screen on success.
 */
package com.welvitor.ui.complaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.govern.adapter.ImageAdapter;
import com.welvitor.ui.patrol.PatrolTrajectoryActivity;
import com.welvitor.utils.DataCleanUtil;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉评审
 */

public class QuestionReviewActivity extends BaseActivity implements View.OnClickListener {
    //点击箭头
    private ImageView mBackImage;
    //点击小笑脸
    private ImageView mSuperImage;
    //点击√
    private ImageView mFinishImage;
    //是否完结
    private boolean isFinish = true;
    //是否卓越
    private boolean isSuper = false;

    private TextView mHandlerText;
    private TextView mDateText;
    private TextView mDescText;
    private EditText mEditText;
    /**
     * Photo grid whose items mirror mImageEntities; the adapter's delete and add callbacks edit
     * that list.
     */
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    /**
     * Shared with ImageAdapter and read by upLoad in order; each change is followed by
     * notifyDataSetChanged.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<ImageEntity>();
    private Button mCommitButton;
    private static final int REQUEST_CAMERA = 1002;
    /**
     * Holds the camera's target between onAdd and onActivityResult.
     */
    private Uri outputFileUri;
    //选择处理人的请求码
    private static final int REQUEST_HANDLER_SELECTED = 1004;


    /**
     * Identifies the complaint under review and is sent unchanged as complaintEventId.
     */
    private String complaintEventId;
    //投诉处理事件id
    private String dealEventId;
    //投诉处理人
    private String appointUserId;
    //投诉评审结果
    private String result;
    //处理人姓名
    private String appointUserName;
    //处理时间
    private String date;
    //投诉内容
    private String content;
    //评审状态："3"卓越，"5"完结，"4"退回
    private String status;
    //投诉状态：完结时为"3"
    private String complaintStatus;

    @Override
    protected void getBundles(Bundle bundle) {
        complaintEventId = bundle.getString("complaintEventId");
        // The assignee, their name, the date and the content all come from the launching screen,
        // while userId is the reviewer taken from global state.
        appointUserId = bundle.getString("appointUserId");
        appointUserName = bundle.getString("appointUserName");
        date = bundle.getString("date");
        content = bundle.getString("content");
        userId = ((MainApplication)getApplication()).getGlobalField().getUserId();
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("评审");
        frameLayout.addView(View.inflate(this, R.layout.activity_question_review,
                null));
        initParam();
    }

    private void initParam() {
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mDateText = (TextView) findViewById(R.id.date_text);
        mDescText = (TextView) findViewById(R.id.desc_text);
        mBackImage = (ImageView) findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);
        mSuperImage = (ImageView) findViewById(R.id.super_image);
        mSuperImage.setOnClickListener(this);
        mFinishImage = (ImageView) findViewById(R.id.finish_image);
        mFinishImage.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                String filePath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Images/camera_temp.png";
                File file = new File(filePath);
                outputFileUri = Uri.fromFile(file);
                Intent iAttachment = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                iAttachment.putExtra(
                        android.provider.MediaStore.EXTRA_OUTPUT,
                        outputFileUri);
                startActivityForResult(iAttachment, REQUEST_CAMERA);
            }
        });
        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);

        // Only fills the header texts; the review choice starts as finished and not excellent,
        // matching the field defaults.
        mHandlerText.setText("处理人：" + appointUserName);
        mDateText.setText(date);
        mDescText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Back clears both flags and highlights only the back icon. Finish sets isFinish, clears
        // isSuper and highlights only the finish icon. The smiley toggles excellence.
        if (v.equals(mBackImage)){
            isFinish = false;
            isSuper = false;
            mBackImage.setImageResource(R.drawable.patrol_manage_back_select);
            mFinishImage.setImageResource(R.drawable.patrol_manage_finish);
            mSuperImage.setImageResource(R.drawable.patrol_manage_excellent);
        }else if (v.equals(mSuperImage)){
            // While back is selected, the smiley does nothing, so isSuper can never be true while
            // isFinish is false.
            if (!isFinish){
                return;
            }
            isSuper = !isSuper;
            if (isSuper){
                mSuperImage.setImageResource(R.drawable.patrol_manage_excellent_select);
            }else {
                mSuperImage.setImageResource(R.drawable.patrol_manage_excellent);
            }
        }else if(v.equals(mFinishImage)){
            isFinish = true;
            // Choosing finish again resets excellence, so the smiley must be tapped after finish
            // to mark the result excellent.
            isSuper = false;
            mBackImage.setImageResource(R.drawable.patrol_manage_back);
            mFinishImage.setImageResource(R.drawable.patrol_manage_finish_select);
            mSuperImage.setImageResource(R.drawable.patrol_manage_excellent);
        }else if (v.equals(mCommitButton)){
            result = mEditText.getText().toString().trim();
            // An empty or whitespace-only opinion blocks submission before any id or dialog is
            // created.
            if (TextUtils.isEmpty(result)){
                PromptUtils.instance.displayToastString(this,false,"处理意见不能为空！");
                return;
            }

            // A fresh id on each commit is used as both the upload's eventId and the request's
            // dealEventId.
            dealEventId = Utils.getOrderIdByUUId();
            showLoadingDialog("信息提交中...", 0);
            // With photos, the request is deferred to the upload callback; with none, it is sent
            // at once.
            if (mImageEntities.size() != 0){
                upLoad();
            }else {
                queryData("", "handComplaintInfo", 1, false, null);
            }

        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("complaintEventId",complaintEventId);
        jsonObject.put("dealEventId",dealEventId);
        jsonObject.put("userId",userId);
        jsonObject.put("appointUserId",appointUserId);
        // The same opinion text is sent under both reviewOpinion and result.
        jsonObject.put("reviewOpinion",result);
        jsonObject.put("result",result);
        //是否完结 3：卓越 5：完结
        if (isFinish){
            // Worked cases: finish with the smiley gives status "3", finish alone gives "5", and
            // both set complaintStatus "3"; back gives status "4" with an empty complaintStatus.
            if (isSuper){
                status = "3";
            }else {
                status = "5";
            }
            complaintStatus = "3";
        }else {
            status = "4";
            complaintStatus = "";
        }
        // status and complaintStatus are fields, so they keep the values of the last submission
        // until the next call recomputes them.
        jsonObject.put("status",status);
        jsonObject.put("complaintStatus",complaintStatus);

    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // Only status "0" closes the screen with RESULT_OK. Any other reply shows the failure
        // toast and keeps the inputs for another try.
        if (result.optString("status").equals("0")){
            PromptUtils.instance.displayToastString(this,false,"操作成功！");
            String filePath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
            // Clears the scaled photos saved under Temp after a successful review.
            DataCleanUtil.cleanCustomCache(filePath);
            setResult(RESULT_OK, new Intent(this, PatrolTrajectoryActivity.class));
            back();
        }else {
            PromptUtils.instance.displayToastString(this, false,"操作失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so neither the image list nor the label changes.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CAMERA){
                String tempPath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                // A millisecond timestamp gives each scaled copy its own name, while the raw
                // capture path stays fixed.
                String savePath = tempPath + System.currentTimeMillis() + ".png";
                File file_dir = new File(tempPath);
                if (!file_dir.exists()) {
                    file_dir.mkdir();
                }
                File file = new File(savePath);
                // Loads the photo through BitmapUtils.getImage with 2000f and 1000f; a null bitmap
                // skips both saving and adding an entity.
                Bitmap bitmap = BitmapUtils.getImage(outputFileUri.getPath(),2000f,1000f);
                if (bitmap != null) {
                    BitmapOperateUtil.saveBitmapFile(bitmap,file);
                    createImageEntity(savePath);
                }
            }else if (requestCode == REQUEST_HANDLER_SELECTED){
                data.getStringExtra("id");
                String name = data.getStringExtra("name");
                // Sets the label to the returned name alone, without the 处理人 prefix added in
                // initParam.
                mHandlerText.setText(name);
            }
        }
    }

    private void createImageEntity(String imgPath){
        // The entity id is the current time in milliseconds; the entity is flagged local, editable
        // and not uploaded.
        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setEditMode(true);
        imageEntity.setImgId(imgId);
        imageEntity.setFromRemote(false);
        imageEntity.setLocalPath(imgPath);
        imageEntity.setHasUploaded(false);
        mImageEntities.add(imageEntity);
        mImageAdapter.notifyDataSetChanged();
    }

    private void upLoad(){
        List<File> files = new ArrayList<>();
        List<String> partNames = new ArrayList<>();
        for (int i = 0; i < mImageEntities.size(); i++) {
            ImageEntity entity = mImageEntities.get(i);
            String filePath = entity.getLocalPath();
            files.add(new File(filePath));
            // Part names are numbered from 1 in list order; for example, two photos become file1
            // and file2.
            partNames.add("file" + (i + 1));
        }
        JSONObject paramObject = new JSONObject();
        try {
            // The upload is keyed by the same dealEventId that addParamObject later sends.
            paramObject.put("eventId",dealEventId);
            paramObject.put("cover","N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).upLoadFile(getString(R.string.service_file_url), files, partNames, paramObject, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                // The loading dialog closes on every outcome before the follow-up request or the
                // toast.
                dismissLoadingDialog();
                try {
                    // A non-JSON reply is caught and reported as an upload failure, with no review
                    // request sent.
                    JSONObject jsonObject = new JSONObject((String) result);
                    int ret = jsonObject.optInt("status");
                    if (ret == 0){
                        // Sent only after an upload status of 0, so the photos are already stored
                        // under dealEventId.
                        queryData("", "handComplaintInfo",1);
                    }else {
                        PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false,"文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false,"文件上传失败！");
                }

            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                // A transport failure reports an upload failure, and the review is not submitted.
                dismissLoadingDialog();
                PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false,"文件上传失败！");
            }
        });
    }
}

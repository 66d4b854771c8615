/*
 * Records how the current user handled a complaint event: an opinion text, optional camera photos,
 * and an assignee, then submits them. On commit, the trimmed opinion is required and a fresh
 * dealEventId is generated. If there are photos, they are uploaded under that id first, and the
 * handComplaintInfo request is sent only after the upload succeeds; otherwise the request is sent
 * straight away. addParamObject builds the request body from fields set by getBundles, onClick and
 * onActivityResult, and initAllLayout reads the reply.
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
 * 投诉处理
 */

public class QuestionHandleActivity extends BaseActivity implements View.OnClickListener {
    private TextView mHandlerText;
    private EditText mEditText;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    /**
     * Backing list shared with ImageAdapter. Every add or remove here is followed by
     * notifyDataSetChanged so the grid stays in step, and upLoad numbers the files in this list's
     * order.
     */
    private List<ImageEntity > mImageEntities = new ArrayList<ImageEntity>();
    private Button mCommitButton;
    private static final int REQUEST_CAMERA = 1002;
    /**
     * Set in onAdd and read back in onActivityResult once the camera returns, because the result
     * callback has no other record of where the camera wrote the photo.
     */
    private Uri outputFileUri;
    //选择处理人的请求码
    private static final int REQUEST_HANDLER_SELECTED = 1004;

    /**
     * Starts as the logged-in user's id and is replaced by the id returned from the handler
     * picker; it is sent as appointUserId.
     */
    private String appointUserId;
    private String complaintEventId;
    /**
     * Regenerated on every commit and used both as the upload's eventId and as dealEventId in the
     * complaint request, which ties the photos to this handling record.
     */
    private String dealEventId;
    /**
     * Trimmed opinion text captured in onClick just before submitting; addParamObject sends it
     * under the key result.
     */
    private String result;

    @Override
    protected void getBundles(Bundle bundle) {
        complaintEventId = bundle.getString("complaintEventId");
        // Both the assignee and the acting userId begin as the current user, so submitting without
        // using the picker assigns the complaint to the submitter.
        appointUserId = ((MainApplication)getApplication()).getGlobalField().getUserId();
        userId = appointUserId;
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("处理");
        frameLayout.addView(View.inflate(this, R.layout.activity_question_handle,
                null));
        initParam();
    }

    private void initParam(){
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mHandlerText.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        // The adapter reports deletions by position and asks for a new photo through onAdd, which
        // opens the camera.
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Every capture writes to this same fixed path, so the raw photo is overwritten
                // each time; onActivityResult copies a scaled version to a uniquely named file.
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
        // Shows the current user's name so the label matches the default appointUserId.
        mHandlerText.setText(((MainApplication)getApplication()).getGlobalField().getUserName());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mHandlerText)){
            Bundle bundle = new Bundle();
            bundle.putString("type","handle");
            // The picker's answer comes back in onActivityResult under REQUEST_HANDLER_SELECTED,
            // with id and name extras.
            forwardForResult(this, bundle, HandlerSelectedActivity.class, REQUEST_HANDLER_SELECTED, false, BaseActivity.ANIM_TYPE.LEFT);
        }else if (v.equals(mCommitButton)){
            result = mEditText.getText().toString().trim();
            // Blank or whitespace-only input stops here, before an id is generated or the loading
            // dialog is shown.
            if (TextUtils.isEmpty(result)){
                PromptUtils.instance.displayToastString(this,false,"处理意见不能为空！");
                return;
            }

            // A new id on each commit means a retry after a failure uploads the photos again under
            // a different dealEventId.
            dealEventId = Utils.getOrderIdByUUId();
            showLoadingDialog("信息提交中...", 0);
            // With photos, the complaint request waits for upload success inside upLoad's
            // callback; with none, it is sent immediately.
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
        jsonObject.put("result",result);
        jsonObject.put("status","2");
        jsonObject.put("complaintStatus","2");
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // Only a status of "0" counts as success. Any other value, including a missing one, shows
        // the failure toast and keeps the screen open so the user can submit again.
        if (result.optString("status").equals("0")){
            PromptUtils.instance.displayToastString(this,false,"投诉处理成功！");
            String filePath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
            // Deletes the scaled photos saved under Temp once the submission has been accepted.
            DataCleanUtil.cleanCustomCache(filePath);
            setResult(RESULT_OK, new Intent(this, PatrolTrajectoryActivity.class));
            back();
        }else {
            PromptUtils.instance.displayToastString(this,false,"投诉处理失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or picker results are ignored, leaving the image list and the assignee
        // unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CAMERA){
                String tempPath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                // Naming the file by the current millisecond keeps successive captures from
                // overwriting each other in Temp.
                String savePath = tempPath + System.currentTimeMillis() + ".png";
                File file_dir = new File(tempPath);
                if (!file_dir.exists()) {
                    // mkdir creates only the Temp level, not any missing parent directories.
                    file_dir.mkdir();
                }
                File file = new File(savePath);
                // Reads the captured photo via BitmapUtils.getImage with 2000f and 1000f; if it
                // returns null, no file is saved and no entity is added.
                Bitmap bitmap = BitmapUtils.getImage(outputFileUri.getPath(),2000f,1000f);
                if (bitmap != null) {
                    BitmapOperateUtil.saveBitmapFile(bitmap,file);
                    createImageEntity(savePath);
                }
            }else if (requestCode == REQUEST_HANDLER_SELECTED){
                String id = data.getStringExtra("id");
                appointUserId = id;
                String name = data.getStringExtra("name");
                mHandlerText.setText(name);
            }
        }
    }

    private void createImageEntity(String imgPath){
        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        // Marks the photo as local, editable and not yet uploaded, so the adapter treats it as a
        // new attachment.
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
            // Part names follow the list order, so three photos are sent as file1, file2 and
            // file3.
            partNames.add("file" + (i + 1));
        }
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("eventId",dealEventId);
            paramObject.put("cover","N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends all files in one request to the service_file_url resource; the callback decides
        // whether the complaint request follows.
        RequestManager.getInstance(this).upLoadFile(getString(R.string.service_file_url), files, partNames, paramObject, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                // The dialog is dismissed on every upload outcome, before the follow-up request.
                dismissLoadingDialog();
                try {
                    // The reply is parsed as a JSON string; a body that is not JSON ends up in the
                    // catch and is reported as an upload failure.
                    JSONObject jsonObject = new JSONObject((String) result);
                    int ret = jsonObject.optInt("status");
                    if (ret == 0){
                        // Reached only when the upload status is 0, with dealEventId already set
                        // for addParamObject.
                        queryData("", "handComplaintInfo",1);
                    }else {
                        PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false,"文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false,"文件上传失败！");
                }

            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                // Any transport failure shows the same upload-failure toast; the complaint request
                // is not sent.
                PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false,"文件上传失败！");
            }
        });
    }

}

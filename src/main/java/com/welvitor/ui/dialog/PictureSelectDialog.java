package com.welvitor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.SDCardUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;

/**
 * Bottom dialog to add pictures: "拍照" starts the camera (request code {@link #REQUEST_CAMERA})
 * writing to a new file under the Temp folder, which {@link #getOutputFileUri()} then names;
 * "从相册选择" starts the album (request code {@link #REQUEST_ALBUM}) for up to the given number
 * of pictures, read back with {@code Matisse.obtainResult}. Results go to the fragment when one
 * is given, else to the activity.
 */
public class PictureSelectDialog extends Dialog implements View.OnClickListener {

    /** Request code of the album; the result's Uris come from Matisse.obtainResult. */
    private static final int REQUEST_ALBUM = 1066;
    /** Request code of the camera; the picture is at {@link #getOutputFileUri()}. */
    private static final int REQUEST_CAMERA = 1068;

    private static final String FILE_PROVIDER_AUTHORITY =
            "com.welvitor.govmrkt.dev.smart.river.chief.fileprovider";

    private final Activity mActivity;
    private final Fragment mFragment;
    private final int mMaxCount;
    private Uri mOutputFileUri;

    /** For an activity: it receives the results. maxCount is how many pictures may be picked. */
    public PictureSelectDialog(Activity activity, int maxCount) {
        this(activity, maxCount, null);
    }

    /** For a fragment of the activity: the fragment receives the results. */
    public PictureSelectDialog(Activity activity, int maxCount, Fragment fragment) {
        super(activity, R.style.PromptDialog);
        mActivity = activity;
        mFragment = fragment;
        mMaxCount = Math.max(1, maxCount);
        setContentView(R.layout.dialog_picture_select);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        findViewById(R.id.picture_select_camera).setOnClickListener(this);
        findViewById(R.id.picture_select_album).setOnClickListener(this);
        findViewById(R.id.picture_select_cancel).setOnClickListener(this);
    }

    /** The file the camera writes to (a file Uri, so getPath() is the file's path). */
    public Uri getOutputFileUri() {
        return mOutputFileUri;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
        if (id == R.id.picture_select_camera) {
            takePhoto();
        } else if (id == R.id.picture_select_album) {
            if (mFragment != null) {
                Matisse.from(mFragment).choose(MimeType.ofImage()).maxSelectable(mMaxCount)
                        .forResult(REQUEST_ALBUM);
            } else {
                Matisse.from(mActivity).choose(MimeType.ofImage()).maxSelectable(mMaxCount)
                        .forResult(REQUEST_ALBUM);
            }
        }
    }

    private void takePhoto() {
        if (!SDCardUtil.getInstance().getSDCardState()) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_SD_not_found);
            return;
        }
        File dir = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        mOutputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target = FileProvider.getUriForFile(mActivity, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            target = mOutputFileUri;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }
}

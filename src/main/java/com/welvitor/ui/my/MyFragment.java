/*
 * Builds the account screen, which shows the masked user name and avatar and handles logout,
 * avatar change and the in-app update. Clicks on the layouts either open another activity or start
 * a flow: the avatar click opens a picture dialog whose gallery or camera result comes back
 * through onActivityResult and goes to upLoad. A confirmed update is downloaded to a fixed path,
 * its progress is posted to mUpdateHandler, and on completion installProcess checks install
 * permission before installApk verifies the signature and launches the installer. The file paths
 * under SD_ROOTPATH are shared between the steps that write a file and the steps that read it.
 */
package com.welvitor.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.dialog.PictureSelectDialog;
import com.welvitor.ui.dialog.UpdateProgressDialog;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.other.AboutActivity;
import com.welvitor.ui.other.InfoActivity;
import com.welvitor.ui.other.SuggestActivity;
import com.welvitor.utils.Utils;
import com.welvitor.utils.VersionCheckUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的模块
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mInfoLayout, mFeedBackLayout, mVersionLayout, mAboutLayout;

    private TextView mExitText;
    public TextView mUserText;
    private ImageView mHeadImage;

    /**
     * Kept as a field because the camera branch of onActivityResult later asks this same instance
     * for the capture's output URI.
     */
    private PictureSelectDialog mPictureSelectDialog;

    /**
     * Receives the outcome of a version check. On confirm it downloads the package to
     * Update/app_update.apk, the exact path installApk later reads. Each download callback records
     * its state in uploadFlag and posts a message to mUpdateHandler instead of touching views
     * directly.
     */
    private VersionCheckUtil.OnUpdateAppListener mOnUpdateAppListener = new VersionCheckUtil.OnUpdateAppListener() {
        @Override
        public void onConfirm(String url) {
            RequestManager.getInstance(mActivity).downloadFile(url,
                    "Smart_River_Chief_System/Update/", "app_update.apk", new RequestManager.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            uploadFlag = 2;
                            Message message = mUpdateHandler.obtainMessage();
                            message.what = COMPLETE;
                            mUpdateHandler.sendMessage(message);
                        }

                        @Override
                        public void onDownloading(int progress) {
                            uploadFlag = 1;
                            Message message = mUpdateHandler.obtainMessage();
                            message.what = UPDATE_PROGRESS;
                            message.arg1 = progress;
                            mUpdateHandler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFailed() {
                            uploadFlag = 0;
                            Message message = mUpdateHandler.obtainMessage();
                            message.what = LOAD_FAILED;
                            mUpdateHandler.sendMessage(message);
                        }
                    });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onNoUpdate() {
            PromptUtils.instance.displayToastString(mActivity, false, "当前已是最新版本！");
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Values for Message.what that the download callbacks post and mUpdateHandler switches on.
     */
    private static final int LOAD_FAILED = -1;
    private static final int COMPLETE = 0;
    private static final int UPDATE_PROGRESS = 1;

    /**
     * Created lazily on the first progress message and reused after that, so onResume can show it
     * again.
     */
    private UpdateProgressDialog mProgressDialog;

    //1下载2下载成功
    private int uploadFlag = 0;

    /**
     * Bound to the main looper, so dialog and toast work runs on the UI thread whatever thread the
     * download callbacks come from.
     */
    private Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_FAILED:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    PromptUtils.instance.displayToastString(mActivity, false, "下载失败");
                    break;
                case COMPLETE:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    installProcess();
                    break;
                case UPDATE_PROGRESS:
                    // The first progress update creates and shows the dialog. Later updates only
                    // move the bar, or show the dialog again if it was dismissed.
                    if (mProgressDialog == null) {
                        mProgressDialog = new UpdateProgressDialog(mActivity);
                    }
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    mProgressDialog.setProgress(msg.arg1);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.layout_my;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getView() can be null here, so the page shows an error toast instead of binding views.
        if (getView() == null) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_page_load);
        } else {
            initParam();

            getHeadImage();
        }
    }


    private void initParam() {
        if (getView() == null) {
            return;
        }
        mHeadImage = getView().findViewById(R.id.head);
        mHeadImage.setOnClickListener(this);

        mUserText = getView().findViewById(R.id.user);

        mExitText = getView().findViewById(R.id.exit);
        mExitText.setOnClickListener(this);


        String userCode = gf.getUserName();
        // Only 11-character names are masked. Characters 3 to 6 are replaced, so "ABCDEFGHIJK"
        // becomes "ABC****HIJK". Any other length is shown in full.
        if (userCode.length() == 11) {
            userCode = userCode.substring(0, 3) + "****" + userCode.substring(7, 11);
        }
        mUserText.setText(userCode);
        mExitText.setText("退出当前账号");

        mInfoLayout = getView().findViewById(R.id.info_layout);
        mInfoLayout.setOnClickListener(this);

        mFeedBackLayout = getView().findViewById(R.id.feed_back_layout);
        mFeedBackLayout.setOnClickListener(this);

        mVersionLayout = getView().findViewById(R.id.version_layout);
        mVersionLayout.setOnClickListener(this);

        mAboutLayout = getView().findViewById(R.id.about_layout);
        mAboutLayout.setOnClickListener(this);
    }

    @Override
    public void addParamObject(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public void updateUI(JSONObject jsonObject, Call call) throws Exception {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the avatar on every resume, so a URL changed elsewhere is shown when the user
        // returns.
        getHeadImage();

        // A value of 1 means a download is still running. The progress dialog is shown again if it
        // was hidden while the page was in the background.
        if (uploadFlag == 1) {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mAboutLayout)) {
            mActivity.forward(mActivity, null, AboutActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        } else if (v.equals(mExitText)) {
            //退出
            createDialog().show();
        } else if (v.equals(mInfoLayout)) {
            mActivity.forward(mActivity, null, InfoActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        } else if (v.equals(mFeedBackLayout)) {
            mActivity.forward(mActivity, null, SuggestActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        } else if (v.equals(mVersionLayout)) {
            // A new VersionCheckUtil is created on each click. Its results come back through
            // mOnUpdateAppListener.
            new VersionCheckUtil(mActivity).setOnUpdateAppListener(mOnUpdateAppListener);
        } else if (v.equals(mHeadImage)) {
            // The fragment is passed to the dialog so the picker and camera results come back to
            // this fragment's onActivityResult.
            mPictureSelectDialog = new PictureSelectDialog(mActivity, 1, MyFragment.this);
            mPictureSelectDialog.show();
        }
    }

    @Override
    protected void changeTitleBarStatus() {
        // Hides the host activity's shared title bar, because this page draws its own header.
        if (mActivity != null) {
            mActivity.mTitleLayout.setVisibility(View.GONE);

            setStatusBarFontColor(true);
        }
    }

    /*=========================点击退出==============================*/

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);

        dialog.setContentView(R.layout.dialog_side_bar);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplying before dividing keeps integer precision. A 1080-pixel-wide device gives 1080
        // * 4 / 5 = 864.
        params.width = Utils.getDeviceWidth(mActivity) * 4 / 5;
        window.setAttributes(params);

        TextView tipText = dialog.findViewById(R.id.tip_text);
        tipText.setText("确认退出？");

        Button cancelButton = dialog.findViewById(R.id.cancel);
        Button confirmButton = dialog.findViewById(R.id.confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the stored user code and token before opening LoadActivity means the
                // next launch finds no saved session.
                spu.putString("userCode", "");
                spu.putString("token", "");

                forward(mActivity, null, LoadActivity.class, true, ANIM_TYPE.RIGHT);
            }
        });
        return dialog;
    }

    private void upLoad(String path) {
        // If the image cannot be decoded, the method returns before the loading dialog appears, so
        // no dialog is left open.
        Bitmap bitmap = BitmapUtils.getImage(path, 360, 200);
        if (bitmap == null) {
            return;
        }
        mActivity.showLoadingDialog("头像上传中...", 0);

        String outputFileDir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";

        //保存到本地
        BitmapUtils.compressAndSaveBitmap(bitmap, outputFileDir, "temp.jpg", 100);

        List<File> fileList = new ArrayList<>();
        List<String> fileKeyS = new ArrayList<>();
        fileList.add(new File(outputFileDir + "temp.jpg"));
        fileKeyS.add("file");

        JSONObject param = new JSONObject();
        try {
            // The server receives the user id as eventId, and the cover flag is set to "Y".
            param.put("eventId", userId);
            param.put("cover", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(mActivity).uploadFiles(getString(R.string.service_file_url), fileList, fileKeyS, param, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                mActivity.dismissLoadingDialog();
                try {
                    JSONObject json = new JSONObject((String) result);
                    // A status of 0 counts as success. The URL of the first entry in "datas" is
                    // saved and the avatar is reloaded from it. Any other status, or a body that
                    // is not valid JSON, shows the failure toast.
                    if (json.optInt("status") == 0) {

                        JSONArray jsonArray = json.optJSONArray("datas");
                        JSONObject object = jsonArray.optJSONObject(0);
                        String fileOnlinePath = object.optString("fileOnlinePath");
                        //头像地址存本地,处理判断
                        gf.setHeadImageUrl(fileOnlinePath);

                        getHeadImage();
                    } else {
                        PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
                }
            }

            @Override
            public void onReqFailed(int errorCode, String msg) {
                // The loading dialog is closed on both paths so it never stays on screen after the
                // request ends.
                mActivity.dismissLoadingDialog();

                PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
            }
        });
    }

    private void getHeadImage() {
        // Nothing is loaded when no URL is stored, so the layout's default image stays. When
        // loading, head_icon serves as both the placeholder and the error image.
        if (!TextUtils.isEmpty(gf.getHeadImageUrl())) {
            Glide.with(this)
                    .load(gf.getHeadImageUrl())
                    .placeholder(R.drawable.head_icon)
                    .error(R.drawable.head_icon)
                    .into(mHeadImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so a cancelled picker, camera or settings
        // screen does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1066) {
            if (data == null) {
                return;
            }

            // Only the first selected URI is used. It is converted to a file path, and if no path
            // can be resolved the pick is dropped.
            List<Uri> urlList = Matisse.obtainResult(data);
            if (urlList.size() > 0) {
                String realFilePath = PictureHelper.getPath(mActivity, urlList.get(0));
                if (!TextUtils.isEmpty(realFilePath)) {
                    String outputFileDir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                    // The timestamp gives each pick its own file name. upLoad then reads this file
                    // and writes the shared temp.jpg.
                    String filePath = outputFileDir + System.currentTimeMillis() + ".png";
                    File fPath = new File(filePath);

                    Bitmap bitmap = BitmapUtils.getImage(realFilePath, 2000, 1000);
                    //小于250kb
                    BitmapOperateUtil.saveBitmapFile(bitmap, fPath, 250);

                    upLoad(filePath);
                }
            }
        } else if (requestCode == 1068) {
            //拍照
            upLoad(mPictureSelectDialog.getOutputFileUri().getPath());
        } else if (requestCode == 10086) {
            // The request code matches the one used by startInstallPermissionSettingActivity, so
            // returning from settings retries the install check.
            installProcess();
        }
    }

    private void installProcess() {
        // From Android O the app needs the unknown-sources permission before it can launch an
        // installer. On older versions installApk is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                // Without the permission, the dialog's positive button opens the settings screen
                // and the negative button does nothing.
                AlertDialog.Builder alertDialog =
                        new AlertDialog.Builder(mActivity, R.style.alert_dialog_style);
                alertDialog.setTitle("安装应用需要打开未知来源权限，请去设置中开启权限");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    /**
     * 跳到设置-允许安装未知来源-页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package: URI makes the settings screen open on this app's own entry instead of the
        // general list.
        Uri packageURI = Uri.parse("package:"+ mActivity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }

    private void installApk() {
        File file = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Update/app_update.apk");

        // An APK that is missing, unreadable or signed differently is rejected before any install
        // intent is built.
        if (!isSignedByThisApp(file)) {
            PromptUtils.instance.displayToastString(mActivity, false, "安装包校验失败");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getUriFromFile(mActivity.getBaseContext(), file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.getBaseContext().startActivity(intent);
    }

    /**
     * Returns true only when the archive and the installed app both have signatures and those
     * signatures are equal as sets, so their order does not matter. A missing file, an unparseable
     * archive, an empty signature list or a failed lookup of the own package all return false.
     */
    private boolean isSignedByThisApp(File file) {
        if (!file.isFile()) {
            return false;
        }
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    "com.welvitor.govmrkt.dev.smart.river.chief.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}

/*
 * A dialog inflated from its layout whose close image and commit text both send clicks to this
 * class's single handler. Close only dismisses the dialog; commit shows a short confirmation toast
 * and then dismisses.
 */
package com.welvitor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    /** 上下文对象 **/
    private Context context;
    /** 关闭图片 **/
    private ImageView mCloseImage;
    /** 提交文本 **/
    private TextView mCommitText;

    public PermissionDialog(@NonNull Context context) {
        this(context, R.style.no_bg_dialog_style);
    }

    public PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context is kept so that onClick can still show the toast after construction.
        this.context = context;
        setContentView(R.layout.dialog_permission);
        mCloseImage = findViewById(R.id.close_image);
        mCloseImage.setOnClickListener(this);
        mCommitText = findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(this);
    }

    /** 重写点击回调 **/
    @Override
    public void onClick(View view) {
        // The clicked view is matched against the two stored views; a click from any other view
        // does nothing.
        if (view.equals(mCloseImage)) {
            dismiss();
        } else if (view.equals(mCommitText)) {
            PromptUtils.instance.displayToastString(context, false, "您的申请已提交！");
            dismiss();
        }
    }
}

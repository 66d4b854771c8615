package com.welvitor.level1.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.R;

/**
 * Toasts and the prompt dialogs with one or two buttons.
 */
public class PromptUtils {

    public static final PromptUtils instance = new PromptUtils();

    private PromptUtils() {
    }

    /**
     * Shows text as a toast, long when isLong is true.
     */
    public void displayToastString(Context context, boolean isLong, String text) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void displayToastId(Context context, boolean isLong, int textId) {
        displayToastString(context, isLong, context.getString(textId));
    }

    /**
     * A prompt with one confirm button; the close mark calls dismissListener.
     */
    public Dialog initOneButtonDialog(Context context, int titleId, String message, int confirmId,
                                      View.OnClickListener confirmListener,
                                      View.OnClickListener dismissListener) {
        return initDialog(context, titleId, message, confirmId, 0, confirmListener, null, dismissListener);
    }

    /**
     * A prompt with a confirm and a cancel button; the close mark calls dismissListener.
     */
    public Dialog initTwoButtonDialog(Context context, int titleId, String message, int confirmId,
                                      int cancelId, View.OnClickListener confirmListener,
                                      View.OnClickListener cancelListener,
                                      View.OnClickListener dismissListener) {
        return initDialog(context, titleId, message, confirmId, cancelId, confirmListener,
                cancelListener, dismissListener);
    }

    private Dialog initDialog(Context context, int titleId, String message, int confirmId,
                              int cancelId, View.OnClickListener confirmListener,
                              View.OnClickListener cancelListener,
                              View.OnClickListener dismissListener) {
        Dialog dialog = new Dialog(context, R.style.PromptDialog);
        dialog.setContentView(R.layout.dialog_prompt);
        ((TextView) dialog.findViewById(R.id.prompt_title_text)).setText(titleId);
        ((TextView) dialog.findViewById(R.id.prompt_message_text)).setText(message);
        Button confirm = (Button) dialog.findViewById(R.id.prompt_confirm_btn);
        confirm.setText(confirmId);
        confirm.setOnClickListener(confirmListener);
        Button cancel = (Button) dialog.findViewById(R.id.prompt_cancel_btn);
        if (cancelId == 0) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelId);
            cancel.setOnClickListener(cancelListener);
        }
        dialog.findViewById(R.id.prompt_close_image).setOnClickListener(dismissListener);
        return dialog;
    }
}

package com.welvitor.ui.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;

/**
 * Bottom sheet that shares a news page (title, part of its text and its link) to a WeChat chat
 * or to the WeChat moments through the WeChat SDK.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * The app id registered with WeChat (the same as AppRegister registers).
     */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * WeChat refuses descriptions over 1 KB, so the text is cut to this many characters.
     */
    private static final int MAX_DESCRIPTION = 100;

    private final Context context;
    private final String title;
    private final String content;
    private final String link;

    public ShareDialog(Context context, String title, String content, String link) {
        super(context, R.style.no_bg_dialog_style);
        this.context = context;
        this.title = title;
        this.content = content;
        this.link = link;
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        findViewById(R.id.share_friend_layout).setOnClickListener(this);
        findViewById(R.id.share_circle_layout).setOnClickListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_friend_layout) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v.getId() == R.id.share_circle_layout) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        dismiss();
    }

    /**
     * Sends the page to WeChat; sendReq answers false when WeChat is not installed or refuses.
     */
    private void share(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        WXWebpageObject webpage = new WXWebpageObject(link);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        String description = content == null ? "" : content;
        if (description.length() > MAX_DESCRIPTION) {
            description = description.substring(0, MAX_DESCRIPTION);
        }
        message.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        if (TextUtils.isEmpty(link) || !api.isWXAppInstalled() || !api.sendReq(req)) {
            PromptUtils.instance.displayToastString(context, false, context.getString(R.string.share_failed));
        }
    }
}

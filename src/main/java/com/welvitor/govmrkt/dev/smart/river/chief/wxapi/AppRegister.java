/*
 * Broadcast receiver that, whenever it receives any intent, creates a WeChat API handle for the
 * app id and registers that same id with WeChat.
 */
package com.welvitor.govmrkt.dev.smart.river.chief.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI mWeixinAPI= WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER",true);
        mWeixinAPI.registerApp("WX_APP_ID_PLACEHOLDER");
    }
}

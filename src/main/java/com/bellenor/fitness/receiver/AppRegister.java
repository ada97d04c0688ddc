/*
 * Registers the app with the WeChat SDK on each received broadcast, building a fresh API object
 * every time.
 */
package com.bellenor.fitness.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 微信支付应用注册回调广播事件接收器
 * @ClassName: AppRegister
 *
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created with a null app id; the id is given to registerApp below.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
    }
}

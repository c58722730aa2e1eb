/*
 * Forwards JPush custom messages to the page. When a message-received broadcast arrives, the
 * message text is posted as an EbMessage on the default EventBus, where its subscribers pick it
 * up.
 */
package com.belrovik.app.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrovik.app.beans.EbMessage;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息，转发给页面
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other JPush action delivered to this receiver is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            EventBus.getDefault().post(new EbMessage(EbMessage.TYPE_CUSTOM_NOTIFICATION_CONTENT, message));
        }
    }
}

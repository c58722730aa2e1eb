/*
 * Keeps one static receiver for connectivity-change broadcasts and turns each broadcast into an
 * EbMessage of TYPE_NETWORK_STATE posted on EventBus. A reconnect is posted at once. A disconnect
 * is posted only after five seconds, and a reconnect inside that window cancels it, so a short
 * drop produces no event at all. reg and unreg pair up through the static field.
 */
package com.belrovik.app.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovik.app.beans.EbMessage;
import com.yjoy800.tools.DeviceUtils;
import com.yjoy800.tools.Logger;

import org.greenrobot.eventbus.EventBus;

public class NetBroadcastReceiver extends BroadcastReceiver {
    private static Logger log = Logger.getLogger(NetBroadcastReceiver.class.getSimpleName());
    /*
     *定义全局的广播监听器的对象
     *静态单例模式
     */
    private static NetBroadcastReceiver sReveiver;

    /**
     * 注册广播
     *
     * @param context
     */
    public static void reg(Context context) {
        // Repeated reg calls do nothing; unreg clears the field so reg can register again.
        if (sReveiver == null) {
            // 创建广播接收器对象
            sReveiver = new NetBroadcastReceiver();
            // 定义过滤器
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // 注册广播
            context.registerReceiver(sReveiver, filter);
        }

    }

    /**
     * 注销广播
     *
     * @param context
     */
    public static void unreg(Context context) {
        if (sReveiver != null) {
            // 注销广播
            context.unregisterReceiver(sReveiver);
            sReveiver = null;
        }
    }

    /**
     * The same what code is used to queue the delayed message and to remove it.
     */
    int MESSAGE = 456;
    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听的是手机网络的变化
        boolean isConnected = DeviceUtils.isNetworkConnected(context);//判断是否联网
        Log.i("video", "onReceive: isConnected="+isConnected);
        Message msg = new Message();
        msg.what=MESSAGE;
        msg.obj=isConnected;
        // Example: connection lost at 0s sets the flag and queues false for 5s. If it returns at
        // 2s, the queued message is removed and nothing is posted. If it returns at 7s, the
        // handler has already posted false, so true is posted.
        if (isConnected){
            if (isInFiveSeconds){//断网5秒内恢复，取消待发的断网通知
                handler.removeMessages(MESSAGE);
                isInFiveSeconds =false;
            }else {
                EbMessage eb=new EbMessage();
                eb.setType(EbMessage.TYPE_NETWORK_STATE);
                eb.setObj(isConnected);
                EventBus.getDefault().post(eb);
            }
        }else {
            isInFiveSeconds=true;
            handler.sendMessageDelayed(msg,5000);


        }


    }
    boolean isInFiveSeconds=false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the receiver, which is
     * the thread calling reg.
     */
    Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the disconnect path queues messages, so obj here is false; clearing the flag
            // lets a later reconnect post immediately.
            boolean isConn = (boolean) msg.obj;
            EbMessage eb=new EbMessage();
            eb.setType(EbMessage.TYPE_NETWORK_STATE);
            eb.setObj(isConn);
            EventBus.getDefault().post(eb);
            isInFiveSeconds =false;

        }
    };

}

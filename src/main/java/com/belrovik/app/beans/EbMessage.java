/*
 * Event payload for EventBus: an int type taken from the constants below, plus an untyped object.
 * NetBroadcastReceiver posts TYPE_NETWORK_STATE with a Boolean connectivity flag.
 */
package com.belrovik.app.beans;

public class EbMessage {
    public static final int TYPE_NETWORK_STATE = 1;
    public static final int TYPE_CUSTOM_NOTIFICATION_CONTENT = 2;//自定义通知栏消息
    public static final int TYPE_ONEKEY_OTHERLOGIN = 10;
    public static final int TYPE_ONEKEY_USERCANCEL = 11;
    public static final int TYPE_ONEKEY_FAILURE = 12;
    public static final int TYPE_ONEKEY_SUCCESS = 13;
    public static final int TYPE_CHECK_ETAG = 20;
    public static final int TYPE_LOAD_BACK = 21;
    public static final int TYPE_LOAD_UI = 22;

    public static final int TYPE_CHECK_BACK = 31;//检测到了后台刷新

    public static final int TYPE_CHECK_UI = 32;//检测到了UI刷新

    public static final int TYPE_GETBITMAP_BACK = 41;

    public static final int TYPE_BITMAP_READY =42;//合成图准备完成

    public static final int STOPSERVICE =999;//结束服务

    /**
     * The no-argument constructor leaves type at 0, which matches none of the constants until
     * setType is called.
     */
    private int type;
    /**
     * Untyped, so receivers cast it according to type; for TYPE_NETWORK_STATE it is a Boolean.
     */
    private Object obj;

    public EbMessage(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public EbMessage() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "EbMessage{" +
                "type=" + type +
                ", obj=" + obj +
                '}';
    }
}

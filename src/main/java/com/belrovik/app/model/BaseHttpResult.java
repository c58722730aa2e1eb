/*
 * A fastjson-mapped server reply whose data field stays untyped until the caller converts it to
 * the expected type.
 */
package com.belrovik.app.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 服务器应答 {code, msg, data}
 */
public class BaseHttpResult {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Serializes data back to JSON and parses it as the target type; null data gives null. For
     * example, data holding an array of objects becomes a List<T>.
     */
    public <T> List<T> parseArray(Class<T> clazz) {
        return data == null ? null : JSON.parseArray(JSON.toJSONString(data), clazz);
    }

    public <T> T parseObject(Class<T> clazz) {
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), clazz);
    }
}

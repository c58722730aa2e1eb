package com.belrovik.app.view.activity;

/**
 * 打开JS页面（如淘宝授权页），返回键直接关闭
 */
public class JSActivity extends HybridActivity {
}

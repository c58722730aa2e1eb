// Stand-in for the Baichuan trade SDK (not served here): how a page is opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native, H5
}

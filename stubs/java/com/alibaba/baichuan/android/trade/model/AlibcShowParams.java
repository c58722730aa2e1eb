// Stand-in for the Baichuan trade SDK (not served here): page display parameters.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private OpenType openType = OpenType.Auto;

    public void setOpenType(OpenType openType) {
        this.openType = openType;
    }
}

// Stand-in for the Baichuan trade SDK (not served here): a trade result (no trade service here).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}

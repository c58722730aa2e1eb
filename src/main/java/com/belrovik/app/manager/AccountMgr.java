/*
 * Reads the user id out of the account JSON stored in SettingData, parsed with fastjson into
 * AccountBean.
 */
package com.belrovik.app.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belrovik.app.beans.AccountBean;
import com.belrovik.app.store.SettingData;

public class AccountMgr {
    /**
     * The user id of the stored account; "" when there is none.
     */
    public static String getUserId() {
        String account = SettingData.getInstance().getAccount();
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        try {
            AccountBean bean = JSON.parseObject(account, AccountBean.class);
            // The bean, its base info and the id are each checked, so a missing level at any depth
            // falls through to "".
            if (bean != null && bean.getBaseInfo() != null && bean.getBaseInfo().getUserId() != null) {
                return bean.getBaseInfo().getUserId();
            }
        } catch (Exception e) {
            // Malformed account JSON is printed to stderr and then treated the same as having no
            // account.
            e.printStackTrace();
        }
        return "";
    }
}

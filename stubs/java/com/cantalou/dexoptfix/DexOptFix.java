// Stand-in for dexoptfix (used only below API 19; not served here): plain, it does nothing.
package com.cantalou.dexoptfix;

import android.content.Context;

public class DexOptFix {
    public static void fix(Context context) {
    }
}

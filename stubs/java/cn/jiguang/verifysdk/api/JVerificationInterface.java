// Stand-in for the JVerification one-key-login SDK (no operator service here): init does nothing.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static void init(Context context) {
    }
}

// Stand-in for js-evaluator (used only below API 19; not served here): plain, it evaluates nothing.
package com.evgenii.jsevaluator;

import android.content.Context;

import com.evgenii.jsevaluator.interfaces.JsCallback;

public class JsEvaluator {
    public JsEvaluator(Context context) {
    }

    public void evaluate(String js, JsCallback callback) {
        callback.onError("not supported");
    }
}

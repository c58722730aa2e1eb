// Stand-in for js-evaluator (used only below API 19; not served here).
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}

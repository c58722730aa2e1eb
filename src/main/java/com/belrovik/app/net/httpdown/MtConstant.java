/*
 * Result codes stored on a download bean: not yet set, success and failure.
 */
package com.belrovik.app.net.httpdown;

public class MtConstant {
    public static final int RESULT_NULL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
}

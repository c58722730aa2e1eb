/*
 * An empty Application subclass that adds no behaviour to android.app.Application.
 */
package com.belrovik.app.jiguang.baselibrary;

import android.app.Application;

public class BaseApplication extends Application {
}

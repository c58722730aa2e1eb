/*
 * Base for models that hold their presenter only through a weak reference, so the model does not
 * keep it alive.
 */
package com.belrovik.app.model;

import com.belrovik.app.presenter.IPresenter;

import java.lang.ref.WeakReference;

public class BaseModel<V extends IPresenter> implements IModel{
    protected WeakReference<V> mRef;

    public BaseModel(V v) {
        mRef = new WeakReference<V>(v);
    }

    /**
     * Returns null once the presenter has been garbage-collected, so callers must check the
     * result.
     */
    public V getPresenter() {
        if(mRef != null) {
            return mRef.get();
        }
        return null;
    }
}

/*
 * Retrofit declarations for a single translation query. The word is sent as the w parameter, added
 * after a fixed query string. One version returns a Call, which can be run blocking or enqueued.
 * The other returns an RxJava Observable.
 */
package com.belrovik.app.net.request;

import com.belrovik.app.net.resp.CibaTranslation;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface JpApi {
    /**
     * 同步版
     * @param word
     * @return
     */
    @GET("ajax.php?a=fy&f=auto&t=auto")
    Call<CibaTranslation> testCibaTrans(@Query("w") String word);

    /**
     * 基于Rx的异步版
     * @param word
     * @return
     */
    @GET("ajax.php?a=fy&f=auto&t=auto")
    Observable<CibaTranslation> RxCibaTrans(@Query("w") String word);
}

/*
 * Retrofit endpoint that fetches any full URL as a streamed raw body, so large files are read as
 * they arrive instead of being buffered.
 */
package com.belrovik.app.net.httpdown.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface StreamApi {
    @Streaming
    @GET
    Observable<ResponseBody> asyncDown(@Url String fileUrl);
}

/*
 * Retrofit endpoints that fetch a drag captcha of a given type and check an encoded answer, each
 * as an RxJava Observable.
 */
package com.weldemex.kuozhi.clean.api;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface ValidateApi {

    @GET("captcha")
    Observable<DragCaptcha> getDragCaptcha(@Query("type") String type);

    @GET("captcha/check")
    Observable<JsonObject> validateDragCaptcha(@Query("data") String data);
}

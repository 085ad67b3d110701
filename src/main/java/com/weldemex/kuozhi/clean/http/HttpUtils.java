/*
 * Holds one Retrofit instance, built once, that turns API interfaces into clients decoding JSON
 * with Gson and returning RxJava Observables.
 */
package com.weldemex.kuozhi.clean.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    public static final String SERVER = "kuozhi.server";

    private static final HttpUtils INSTANCE = new HttpUtils();

    private final Retrofit mRetrofit;

    private HttpUtils() {
        // The base URL is read from the kuozhi.server system property only when this class
        // initializes, so the property must be set before first use; otherwise it is localhost
        // port 8080.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public <T> T createApi(Class<T> api) {
        return mRetrofit.create(api);
    }
}

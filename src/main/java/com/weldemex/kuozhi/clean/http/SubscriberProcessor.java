/*
 * Base RxJava subscriber that turns any failure into an ErrorResult.Error and passes it to an
 * overridable onError, which by default logs the message.
 */
package com.weldemex.kuozhi.clean.http;

import android.util.Log;

import com.google.gson.Gson;
import com.weldemex.kuozhi.clean.bean.ErrorResult;

import retrofit2.HttpException;
import rx.Subscriber;

public abstract class SubscriberProcessor<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ErrorResult.Error error = new ErrorResult.Error();
        error.message = e.getMessage();
        // For an HTTP error, the message from the JSON error body wins; if the body is empty,
        // unreadable or lacks an error object, the exception's own message stays.
        if (e instanceof HttpException) {
            try {
                error.message = new Gson().fromJson(((HttpException) e).response().errorBody().string(),
                        ErrorResult.class).error.message;
            } catch (Exception ignored) {
            }
        }
        onError(error);
    }

    public void onError(ErrorResult.Error error) {
        Log.e("SubscriberProcessor", "onError: " + error.message);
    }
}

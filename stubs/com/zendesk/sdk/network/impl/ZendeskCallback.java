/*
 * Stand-in for the Zendesk support SDK (not served): the answer of an asynchronous call. Retrofit already answers on the
 * main thread, so the internal forms call the public ones at once.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);

    void onSuccessInternal(T result) {
        onSuccess(result);
    }

    void onErrorInternal(ErrorResponse error) {
        onError(error);
    }
}

/*
 * Callback with a typed onResult and an onEntry that takes two strings.
 */
package com.torneren.V3.http2;

/**
 * 请求结果回调 Interface definition.
 */
public interface ResultCallback<T> {

    void onResult(T result);

    void onEntry(String code, String result);
}

/*
 * Callers subclass it inline, and OkHttp reads the declared type argument through reflection to
 * decide how to parse the answer.
 */
package com.sp.sdk.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The answer of an OkHttp.post, on the main thread. With a type argument the answer arrives parsed
 * into it; without one (or with String or Object) data is the answer's text. A loadText is shown in a
 * loading dialog while the call runs.
 */
public abstract class OKHttpCallback<T> {
    final String loadText;

    public OKHttpCallback() {
        this(null);
    }

    public OKHttpCallback(String loadText) {
        this.loadText = loadText;
    }

    public abstract void onSuccess(String result, T data);

    public abstract void onFailure(Exception e);

    Type dataType() {
        Type type = getClass().getGenericSuperclass();
        // Only the direct superclass's argument is read: new OKHttpCallback<RepackBean>(){} gives
        // RepackBean, while a raw anonymous subclass, or a class extending a named subclass, gives
        // String.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
    }
}

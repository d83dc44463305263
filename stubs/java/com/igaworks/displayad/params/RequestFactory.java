// Stand-in for the IGAWorks display-ad request factory (not served): hands out a builder that adds no parameters.
package com.igaworks.displayad.params;

import android.content.Context;

public class RequestFactory {

    private static final RequestFactory instance = new RequestFactory();

    private final RequestBuilder requestBuilder = new RequestBuilder();

    public static RequestFactory getInstance(Context context, boolean isTest) {
        return instance;
    }

    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }
}

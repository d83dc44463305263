// Stand-in for the IGAWorks display-ad request builder (not served): collects no device data, adds no parameters.
package com.igaworks.displayad.params;

import android.content.Context;

public class RequestBuilder {

    public String buildAdParams(Context context, String param, String spotKey, boolean encode) {
        return "";
    }

    public String buildEndingAdParams(Context context, String param, String spotKey, boolean portrait) {
        return "";
    }
}

// Stand-in for the IGAWorks display-ad response listener (not served).
package com.igaworks.displayad.interfaces;

public interface NetResponseListener {

    void onNetResponseListener(int requestType, String response, String spotKey, boolean timedOut);
}

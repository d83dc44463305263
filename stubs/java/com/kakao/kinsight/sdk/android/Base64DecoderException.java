// Stand-in for Kakao Kinsight's Base64DecoderException (not served).
package com.kakao.kinsight.sdk.android;

public class Base64DecoderException extends Exception {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String message) {
        super(message);
    }
}

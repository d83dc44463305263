// Stand-in for KakaoLink (Kakao SDK and the KakaoTalk app, not served): builds the message, sends it nowhere.
package unnamed;

import android.content.Context;
import android.util.Log;

import com.kakao.util.KakaoParameterException;

public class KakaoLinkService {

    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance(Context context) {
        return instance;
    }

    public KakaoLinkBuilder createMessageBuilder() {
        return new KakaoLinkBuilder();
    }

    public void sendMessage(KakaoLinkBuilder builder, Context context) throws KakaoParameterException {
        String message = builder.build();
        Log.d("KakaoLinkService", "no messenger here, not sent: " + message);
    }
}

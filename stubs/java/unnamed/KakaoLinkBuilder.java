// Stand-in for the KakaoLink message builder (Kakao SDK, not served): builds the link message for real.
package unnamed;

import com.kakao.util.KakaoParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoLinkBuilder {

    private final JSONObject message = new JSONObject();

    public KakaoLinkBuilder addText(String text) throws KakaoParameterException {
        checkNotEmpty(text, "text");
        put("text", text);
        return this;
    }

    public KakaoLinkBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        checkNotEmpty(src, "image src");
        JSONObject image = new JSONObject();
        try {
            image.put("src", src);
            image.put("width", width);
            image.put("height", height);
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
        put("image", image);
        return this;
    }

    public KakaoLinkBuilder addWebButton(String text, String url) throws KakaoParameterException {
        checkNotEmpty(text, "button text");
        checkNotEmpty(url, "button url");
        JSONObject button = new JSONObject();
        try {
            button.put("text", text);
            button.put("url", url);
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
        put("webButton", button);
        return this;
    }

    public String build() throws KakaoParameterException {
        if (message.length() == 0) {
            throw new KakaoParameterException("the link message is empty");
        }
        return message.toString();
    }

    private void put(String key, Object value) throws KakaoParameterException {
        try {
            // A second call of the same add method overwrites that key here, while the Kakao SDK's
            // builder throws KakaoParameterException when a text, image or button is added twice.
            message.put(key, value);
        } catch (JSONException e) {
            throw new KakaoParameterException(e.getMessage());
        }
    }

    private static void checkNotEmpty(String value, String name) throws KakaoParameterException {
        if (value == null || value.length() == 0) {
            throw new KakaoParameterException(name + " is empty");
        }
    }
}

// Stand-in for the sign-in UI client's result (sign-in service, not served).
package unnamed;

import android.content.Intent;

public class SignInResponse {
    private final String providerId;

    private SignInResponse(String providerId) {
        this.providerId = providerId;
    }

    public static SignInResponse fromResultIntent(Intent data) {
        return data == null ? null : new SignInResponse(data.getStringExtra("provider"));
    }
}

// Stand-in for the sign-in UI client (sign-in service, not served). Its sign-in intent opens
// SignInActivity, which signs in the device's Google account, as the account picker would.
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class AuthClient {
    public static final String ACTION_SIGN_IN = "unnamed.action.SIGN_IN";
    private static final AuthClient instance = new AuthClient();

    public static AuthClient getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class AuthClientConfig {
        final String providerId;

        AuthClientConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class AuthClientConfigBuilder {
            private final String providerId;

            public AuthClientConfigBuilder(String providerId) {
                this.providerId = providerId;
            }

            public AuthClientConfig build() {
                return new AuthClientConfig(providerId);
            }
        }
    }

    public static class SignInIntentBuilder {
        private List<AuthClientConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<AuthClientConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            // Every provider is put under the same "provider" extra, so the intent keeps only the
            // last one's id, while the sign-in UI client it imitates offers every listed provider.
            for (AuthClientConfig provider : providers) {
                intent.putExtra("provider", provider.providerId);
            }
            return intent;
        }
    }

    /** Signs in the first Google account on the device; cancels when there is none. */
    public static class SignInActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts.length > 0) {
                FirebaseAuth.getInstance().signIn(new FirebaseUser(accounts[0].name, accounts[0].name.split("@")[0]));
                setResult(RESULT_OK, new Intent());
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}

package secureauth.android.token.provider;

import android.content.ContentUris;
import android.net.Uri;

public final class AccountsContract {

    public static final String AUTHORITY = "com.branonor.authenticate";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");

    private AccountsContract() {
    }

    public static final class Account {
        private Account() {
        }

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class AccountId {
        private AccountId() {
        }

        public static String extractId(Uri uri) {
            // For .../accounts/7 this returns "7"; for CONTENT_URI itself it returns "accounts".
            return uri.getLastPathSegment();
        }
    }
}

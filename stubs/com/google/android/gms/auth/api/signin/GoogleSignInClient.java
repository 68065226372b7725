// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms:play-services-auth).
// getSignInIntent asks the host (the device) for its account picker instead of Google's own UI.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {

    /** Action of the Intent that opens the host's account picker. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mActivity = activity;
        mOptions = options;
    }

    /**
     * The picker answers with a result Intent naming the chosen account in the extra
     * AccountManager.KEY_ACCOUNT_NAME, which GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(mActivity.getPackageName());
        if (mOptions.getServerClientId() != null) {
            intent.putExtra("serverClientId", mOptions.getServerClientId());
        }
        return intent;
    }
}

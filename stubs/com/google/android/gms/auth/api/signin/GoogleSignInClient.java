// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms:play-services-auth).
// getSignInIntent opens the device's own account picker instead of Google's sign-in UI.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * The picker answers with a result Intent naming the chosen account in the extra
     * AccountManager.KEY_ACCOUNT_NAME, which GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    /** The picker remembers no account between sign-ins, so there is nothing to forget. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

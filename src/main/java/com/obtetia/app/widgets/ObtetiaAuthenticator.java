/*
 * Serves the account manager's requests for the app's account type, using the context given at
 * construction for every AccountManager lookup and every intent. addAccount and getAuthToken each
 * return either a result bundle at once or a bundle holding an AuthenticatorActivity intent that
 * carries the caller's response, so the activity can finish the request later. The remaining
 * overrides give a label only for the full-access token type, answer false to any feature query,
 * and support neither property editing nor credential checks.
 */
package com.obtetia.app.widgets;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtetia.app.controllers.AuthenticatorActivity;
import com.obtetia.app.utils.AccountGeneral;

/**
 * The authenticator of the app's accounts in Android's account manager. Adding an account, or
 * asking for a token that is not stored, opens AuthenticatorActivity; a device holds one account
 * at most.
 */
public class ObtetiaAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public ObtetiaAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reached from the system's account settings; the sign-in then goes on to the app.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        final Bundle bundle = new Bundle();

        // Any existing account of the app's type makes this an error bundle instead of an intent,
        // and the account manager passes the error code and message back to the caller.
        if (AccountManager.get(context).getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length > 0) {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountGeneral.ERROR_CODE_ONE_ACCOUNT_ALLOWED);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Only one account is allowed");
            return bundle;
        }

        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
        intent.putExtra(AuthenticatorActivity.ARG_IS_TO_LAUNCH_LIMBO_ACTIVITY, true);
        // The response travels inside the intent so that AuthenticatorActivity can deliver the new
        // account's result to the account manager call that is still waiting.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Hands over the stored token; without one, the intent of the sign-in screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        final Bundle result = new Bundle();
        // The cache is read for the full-access type whatever authTokenType was asked for;
        // peekAuthToken only reads what is stored and returns null when nothing is.
        final String authToken = AccountManager.get(context).peekAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS);

        // TextUtils.isEmpty treats null and an empty string alike, so both lead to the sign-in
        // intent below.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, account.type);
        intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
        // Unlike addAccount, no adding-new-account or limbo flag is set here, and the existing
        // account's name is passed along with its type.
        intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_NAME, account.name);

        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Calling equals on the constant keeps a null authTokenType safe; it simply yields null
        // like any other unknown type.
        if (AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType)) {
            return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
        }
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Every query answers false, so any request for accounts with required features matches
        // none of them.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }
}

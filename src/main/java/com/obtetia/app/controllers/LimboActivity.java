package com.obtetia.app.controllers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.utils.Log;

import java.io.IOException;

/**
 * Transients activity, needed by Authenticator (as that later cannot be started by launcher) for making the transition between an account addition and having an account nativelyOn android Launcher or Android Manage Account activity. NOTE : Does NOT
 * inherit Obtetia Activity as it might behave oddly with transitions flow of Limbo activity to Obtetia and vice versa
 * 
 */
public class LimboActivity extends Activity implements OnAccountsUpdateListener {

    public static final int REQ_SIGNING = 1;
    public static final int REQ_MAIN = 2;

    private final String TAG = this.getClass().getSimpleName();

    private AccountManager accountManager;

    /**
     * Static so they outlive a single instance, and reset in onCreate. They stop the delayed
     * handler from starting the same destination twice when several account updates arrive.
     */
    private static boolean sentToAuthenticatorActivity = false;
    private static boolean sentToObtetiaActivity = false;

    /**
     * Method called on activity creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limbo_activity);
        sentToAuthenticatorActivity = false;
        sentToObtetiaActivity = false;

        accountManager = AccountManager.get(getBaseContext());

        SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
        // -1 means no user id is stored.
        long userID = settings.getLong("userID", -1);

        Account myAccounts[] = accountManager.getAccountsByType("com.obtetia");

        int numberOfAccounts = myAccounts.length;

        if (numberOfAccounts > 0) {
            if (userID == -1) { // If Shared prefs were deleted somehow, remove account before logon -> avoid headaches of half-logged state
                Account savedAccount = myAccounts[0];
                // Only the first matching account is removed, and the result is not awaited. The
                // registered account listener then sees the changed list.
                accountManager.removeAccount(savedAccount, null, null);
            }
        }
    }

    /**
     * Method called on activity resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Passing true calls onAccountsUpdated at once with the current accounts, which starts the
        // first navigation. A null handler delivers callbacks on the main thread.
        accountManager.addOnAccountsUpdatedListener(this, null, true);
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so account changes only trigger navigation while this activity is
        // in the foreground.
        accountManager.removeOnAccountsUpdatedListener(this);
        super.onPause();
    }

    /**
     * Method called on activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling either child activity finishes this one, so backing out does not land on this
        // transition screen and restart the flow.
        if (requestCode == REQ_SIGNING && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == REQ_MAIN && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method called on account update receive
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {

        // The decision made one second later reads the accounts then, so changes made in the
        // meantime are taken into account.

        Log.d(TAG, "onAccountsUpdated");

        Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                Log.d(TAG, "handleMessage");
                if (accountManager.getAccountsByType("com.obtetia").length == 0) { // Sending user to authenticator if we don't have an account linked. DEFAULT behavior
                    Log.d(TAG, "sendToAuthenticatorActivity");
                    if (sentToAuthenticatorActivity == false) {
                        sendToAuthenticatorActivity();
                    }
                } else {
                    // assert : We found an account of our type
                    try {
                        // Throws when the persisted user file cannot be loaded. The catch then
                        // deletes the file and still continues to the main activity.
                        assertUserFileIsOkIfLogged();
                        // Sending user to main app
                        if (sentToObtetiaActivity == false) {
                            sentToObtetiaActivity();
                        }
                        Log.d(TAG, "Finished onAccountsUpdated Try");
                    } catch (IOException | ClassNotFoundException | ClassCastException ex) {
                        // The stored user file could not be loaded, so we delete it before sending the user to the main app
                        Log.d(TAG, "Catch exception onAccountsUpdated");
                        ex.printStackTrace();
                        deleteUserFile();
                        // Sending user to main app
                        if (sentToObtetiaActivity == false) {
                            sentToObtetiaActivity();
                        }
                    }
                }
                // Returning false lets Handler.handleMessage run as well; by default it does
                // nothing.
                return false;
            }
        });
        h.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * sends the user to the main app activity
     */
    private void sentToObtetiaActivity() {
        // Each send sets its own flag and clears the other, so only the latest destination is
        // guarded against repeats.
        sentToAuthenticatorActivity = false;
        sentToObtetiaActivity = true;
        Intent i = new Intent(this, ObtetiaActivity.class);
        startActivityForResult(i, REQ_MAIN);
    }

    /**
     * sends to authenticator activity the user if he is not logged
     */
    private void sendToAuthenticatorActivity() {
        sentToAuthenticatorActivity = true;
        sentToObtetiaActivity = false;
        Intent i = new Intent(this, AuthenticatorActivity.class);
        i.putExtra("IS_ADDING_ACCOUNT", true);
        startActivityForResult(i, REQ_SIGNING);

    }

    /**
     * Asks for app , we check if the file exist for the given logged-on user Kind of a checksum
     */
    private void assertUserFileIsOkIfLogged() throws ClassNotFoundException, IOException {
        SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
        long id = settings.getLong("userID", -1);
        ObtetiaApplication obtetiaApp = (ObtetiaApplication)this.getApplication();
        // We construct a dummy UserData object, so that we can call the isUserAlreadyLogon method
        UserData dummyUserData = new UserData();
        // isUserAlreadyLogon is evaluated on the stored id, which is -1 when none is saved.
        dummyUserData.getUser().setUserId(id);
        // If we have a logged user we check if user file is correct
        if (dummyUserData.isUserAlreadyLogon()) {
            // Only a logged user's file is loaded, and any failure propagates to the caller.
            obtetiaApp.testLoadPersistedDataFromFile(id);
        }

    }

    /**
     * Delete user file 
     */
    private void deleteUserFile() {
        SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
        long id = settings.getLong("userID", -1);
        ObtetiaApplication obtetiaApp = (ObtetiaApplication)this.getApplication();
        // We construct a dummy UserData object, so that we can call the isUserAlreadyLogon method
        UserData dummyUserData = new UserData();
        dummyUserData.getUser().setUserId(id);
        // If we have a logged user we delete the user file
        if (dummyUserData.isUserAlreadyLogon()) {
            obtetiaApp.deletePersistedDataFile(id);
        }
    }

}

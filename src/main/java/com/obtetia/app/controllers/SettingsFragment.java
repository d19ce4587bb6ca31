/*
 * Builds the account settings screen from a preference XML resource, binds each preference to the
 * shared cached User, and answers each preference's change request through the listener methods
 * below. loadPreferences inflates the tree and looks up each preference by key. It registers this
 * fragment as the listener of most of them, adds the value-showing ones as observers of the user,
 * and then pushes a GLOBAL update into each of those. Most listener methods send UserDAO a new
 * User holding only the changed field, with a matching UpdateType, and copy the value into the
 * cached user only when the server reply is non-null. The push-notification and distance-unit
 * changes touch only the cached user, while logout and a successful account removal finish the
 * host activity with RESULT_OK and a logout extra.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedPreferencesFragment;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.preferences.ActivityEmailNotificationsPreference;
import com.obtetia.app.preferences.ActivityPushNotificationsPreference;
import com.obtetia.app.preferences.BirthdayPreference;
import com.obtetia.app.preferences.ContactUsPreference;
import com.obtetia.app.preferences.DeactivateAccountPreference;
import com.obtetia.app.preferences.DistanceUnitPreference;
import com.obtetia.app.preferences.EmailPreference;
import com.obtetia.app.preferences.GenderPreference;
import com.obtetia.app.preferences.LanguagePreference;
import com.obtetia.app.preferences.LocationPreference;
import com.obtetia.app.preferences.LogoutPreference;
import com.obtetia.app.preferences.NewsEmailNotificationsPreference;
import com.obtetia.app.preferences.NewsPushNotificationsPreference;
import com.obtetia.app.preferences.PasswordPreference;
import com.obtetia.app.preferences.PhonePreference;
import com.obtetia.app.preferences.SwapinsEmailNotificationsPreference;
import com.obtetia.app.preferences.SwapinsPushNotificationsPreference;
import com.obtetia.app.utils.Log;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment contains the preferences views
 */

public class SettingsFragment extends TrackedPreferencesFragment implements PreferencesListener {

    /**
     * All preference fields are assigned inside loadPreferences' doInBackground, so they are null
     * until onCreate has run and set afterwards.
     */
    private DeactivateAccountPreference deactivatePreference;
    private EmailPreference emailPreference;
    private PasswordPreference passwordPreference;
    private PhonePreference phonePreference;
    private LocationPreference locationPreference;
    private BirthdayPreference birthdayPreference;
    private GenderPreference genderPreference;

    private LanguagePreference languagePreference;
    private DistanceUnitPreference distanceUnitPreference;

    /**
     * The three push toggles change only the cached user, while the three email toggles each go
     * through a server request first.
     */
    private SwapinsPushNotificationsPreference pushSwapinsPreference;
    private ActivityPushNotificationsPreference pushActivityPreference;
    private NewsPushNotificationsPreference pushNewsPreference;
    private SwapinsEmailNotificationsPreference emailSwapinsPreference;
    private ActivityEmailNotificationsPreference emailActivityPreference;
    private NewsEmailNotificationsPreference emailNewsPreference;

    private LogoutPreference logoutPreference;

    /**
     * This is the user object taken from the application's user data in loadUser. The observing
     * preferences are registered on it, and the callbacks below write confirmed values into it.
     */
    private User user;

    private static String TAG = "SettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task's doInBackground runs here on the main thread, so every preference field and
        // user are set when onCreate returns. Listener callbacks below rely on user being set.
        loadPreferences();
    }


    /**
     * The steps inside doInBackground depend on their order. The XML must be added before any
     * findPreference, and loadUser must run before the first addObserver, which dereferences user.
     * Each lookup is cast to a concrete class, so a key missing from R.xml.preferences, or bound
     * there to another class, fails at that line with a NullPointerException or
     * ClassCastException.
     */
    private void loadPreferences() {
        // This is captured outside the anonymous task because inside it this would be the
        // AsyncTask, not the fragment that setListener must receive.
        final PreferencesListener fragment = this;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Inflates R.xml.preferences into this fragment's preference screen, and every
                // findPreference below reads from that tree.
                addPreferencesFromResource(R.xml.preferences);

                loadUser();

                emailPreference = (EmailPreference) findPreference("pref_key_email");
                emailPreference.setListener(fragment);
                user.addObserver(emailPreference);

                locationPreference = (LocationPreference) findPreference("pref_key_location");
                locationPreference.setListener(fragment);
                user.addObserver(locationPreference);

                phonePreference = (PhonePreference) findPreference("pref_key_phone");
                phonePreference.setListener(fragment);
                user.addObserver(phonePreference);

                birthdayPreference = (BirthdayPreference) findPreference("pref_key_birthday");
                birthdayPreference.setListener(fragment);
                user.addObserver(birthdayPreference);

                genderPreference = (GenderPreference) findPreference("pref_key_gender");
                genderPreference.setListener(fragment);
                user.addObserver(genderPreference);

                languagePreference = (LanguagePreference) findPreference("pref_key_language");
                languagePreference.setListener(fragment);
                user.addObserver(languagePreference);

                distanceUnitPreference = (DistanceUnitPreference) findPreference("pref_key_distanceUnit");
                distanceUnitPreference.setListener(fragment);
                user.addObserver(distanceUnitPreference);

                passwordPreference = (PasswordPreference) findPreference("pref_key_password");
                passwordPreference.setListener(fragment);
                user.addObserver(passwordPreference);

                pushSwapinsPreference = (SwapinsPushNotificationsPreference) findPreference("pref_key_swapins_push_notification");
                pushSwapinsPreference.setListener(fragment);
                user.addObserver(pushSwapinsPreference);

                pushActivityPreference = (ActivityPushNotificationsPreference) findPreference("pref_key_activity_push_notification");
                pushActivityPreference.setListener(fragment);
                user.addObserver(pushActivityPreference);

                pushNewsPreference = (NewsPushNotificationsPreference) findPreference("pref_key_news_push_notification");
                pushNewsPreference.setListener(fragment);
                user.addObserver(pushNewsPreference);

                emailSwapinsPreference = (SwapinsEmailNotificationsPreference) findPreference("pref_key_swapins_email_notification");
                emailSwapinsPreference.setListener(fragment);
                user.addObserver(emailSwapinsPreference);

                emailActivityPreference = (ActivityEmailNotificationsPreference) findPreference("pref_key_activity_email_notification");
                emailActivityPreference.setListener(fragment);
                user.addObserver(emailActivityPreference);

                emailNewsPreference = (NewsEmailNotificationsPreference) findPreference("pref_key_news_email_notification");
                emailNewsPreference.setListener(fragment);
                user.addObserver(emailNewsPreference);

                // Deactivate and logout get a listener only: they are not user observers and are
                // not refreshed in onPostExecute.
                deactivatePreference = (DeactivateAccountPreference) findPreference("pref_key_deactivate");
                deactivatePreference.setListener(fragment);

                logoutPreference = (LogoutPreference) findPreference("pref_key_logout");
                logoutPreference.setListener(fragment);

                // The contact preference is kept only in a local variable and is configured with a
                // fixed recipient and a picker title; it has neither a listener nor an observer
                // link.
                ContactUsPreference contactPreference = (ContactUsPreference) findPreference("pref_key_contact");
                contactPreference.setEmailTo("hello@app.example");
                contactPreference.setEmailPickerBoxTitle(getString(R.string.pickone_text_myActivity));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                emailPreference.update(user, User.UpdateType.GLOBAL);
                locationPreference.update(user, User.UpdateType.GLOBAL);
                phonePreference.update(user, User.UpdateType.GLOBAL);
                birthdayPreference.update(user, User.UpdateType.GLOBAL);
                genderPreference.update(user, User.UpdateType.GLOBAL);

                languagePreference.update(user, User.UpdateType.GLOBAL);
                distanceUnitPreference.update(user, User.UpdateType.GLOBAL);
                passwordPreference.update(user, User.UpdateType.GLOBAL);

                pushSwapinsPreference.update(user,User.UpdateType.GLOBAL);
                pushActivityPreference.update(user,User.UpdateType.GLOBAL);
                pushNewsPreference.update(user,User.UpdateType.GLOBAL);
                emailSwapinsPreference.update(user,User.UpdateType.GLOBAL);
                emailActivityPreference.update(user,User.UpdateType.GLOBAL);
                emailNewsPreference.update(user,User.UpdateType.GLOBAL);
            }
        };
        // PreferenceFragment binds the tree to its list on the main thread, so the tree is built
        // there too; onPostExecute still runs after onCreate has returned.
        task.executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs the task's work inline on the calling thread instead of on a pool, so
                // executeOnExecutor returns only after doInBackground has finished.
                command.run();
            }
        });
    }

    /**
     * Called from doInBackground before any preference is bound; it reads the user from the
     * application singleton's user data.
     */
    private void loadUser() {
        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        user = instance.getUserData().getUser();
    }

    //region Content Management
    // ----------------------------------------------------------------------------------------------------

    @Override
    public void onRequestConfirmationEmail() {
        /*
         If the user clicks in send confirmation, update the profile cache
         */
        user.setVerified(false);

        // The verified flag is cleared just above, before the request is sent, and nothing
        // restores it if the request fails.
        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userID = instance.getUserData().getUser().getUserId();

        UserDAO userDAO = new UserDAO(getActivity());
        userDAO.resendConfirmationEmail(userID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or non-boolean "response" key throws JSONException, which the
                    // empty catch below absorbs, so in that case no email update is ordered.
                    boolean isSuccessful = response.getBoolean("response");
                    if (isSuccessful) {
                        /*
                         * Order an email update only if the confirmation email was sent successfully.
                         */

                        user.orderUpdate(User.UpdateType.EMAIL);
                    }
                } catch (JSONException e) {}
            }
        }, new Response.ErrorListener() {
            // Errors are dropped without a message, and the cached user keeps the cleared verified
            // flag.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        
    }

    /**
     * This is the partial-update pattern used by several methods below. A new User carries only
     * the location, the LOCATION type names the changed field, and the cached user takes the
     * captured argument, not the reply's content, once a non-null reply arrives. A null reply or
     * an error leaves the cached user unchanged.
     */
    @Override
    public void onRequestLocationSet(final GPS location) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.setLocation(location);

        userDAO.update(userId, modifiedUser, User.UpdateType.LOCATION, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setLocation(location);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * No server call is made here. The host activity simply closes with RESULT_OK and an extra
     * whose key and value are the same string, which the activity that started it receives as its
     * result.
     */
    @Override
    public void onRequestLogout() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ARG_SETTINGS_RESULT_LOGOUT", "ARG_SETTINGS_RESULT_LOGOUT");

        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Follows the same partial-update pattern as location, with DATEOFBIRTH; the birthday string
     * is passed to the request and stored in the cache unchanged.
     */
    @Override
    public void onRequestBirthdaySet(final String birthday) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.setDateOfBirth(birthday);

        userDAO.update(userId, modifiedUser, User.UpdateType.DATEOFBIRTH, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setDateOfBirth(birthday);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * An empty password is refused locally with a toast and no request is sent. The password must
     * not be null, since isEmpty is called on it directly.
     */
    @Override
    public void onRequestAccountDeactivation(String password) {

        if (password.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.passwordEmpty_toaster_text_signUp), Toast.LENGTH_SHORT).show();
        } else {
            ObtetiaApplication instance = ObtetiaApplication.getInstance();
            long userId = instance.getUserData().getUser().getUserId();
            UserDAO userDAO = new UserDAO(getActivity());
            userDAO.removeAccount(userId, password, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Starts as false so that a null response counts as failure. getBoolean
                        // returns a primitive, so this is never null when unboxed in the check
                        // below.
                        Boolean isSuccessful = false;
                        if (response != null) {
                            isSuccessful = response.getBoolean("response");
                        }

                        // The getActivity check covers a reply that arrives after the fragment has
                        // detached. On success, the activity closes with the same logout result
                        // that onRequestLogout sends.
                        if (isSuccessful && getActivity() != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("ARG_SETTINGS_RESULT_LOGOUT", "ARG_SETTINGS_RESULT_LOGOUT");
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors, like replies with a false or unreadable "response", give the
                // user no feedback.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }


    /**
     * Follows the same partial-update pattern with PHONE, caching the submitted number after a
     * non-null reply.
     */
    @Override
    public void onRequestPhoneUpdate(final String phoneNumber) {
        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.setPhoneNumber(phoneNumber);

        userDAO.update(userId, modifiedUser, User.UpdateType.PHONE, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setPhoneNumber(phoneNumber);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }


    /**
     * Follows the same pattern with GENDER, and it is the only update that logs each outcome:
     * success, null reply or error.
     */
    @Override
    public void onRequestGenderUpdate(final Gender gender) {
        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.setGender(gender);

        userDAO.update(userId, modifiedUser, User.UpdateType.GENDER, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {

                    Log.d("Preferences", "NO Error");
                    user.setGender(gender);
                } else {
                    Log.d("Preferences", "Null Response");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Preferences", "Error");
            }
        });
    }

    /**
     * This method makes no request; only the cached user changes.
     */
    @Override
    public void onRequestDistanceUnitsUpdate(final DistanceUnit distanceUnit) {
        /*
         * Update the saved user in the cache.
         */
        user.setDistanceUnit(distanceUnit);
    }

    /**
     * Unlike the profile fields, this goes through updatePreferences, with the Locale set on the
     * partial user's preferences. The cache takes the language from the server's reply rather than
     * from the argument.
     */
    @Override
    public void onRequestLanguageSet(Locale language) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.getUserPreferences().defineLanguageByLocale(language);

        userDAO.updatePreferences(userId, modifiedUser, User.UpdateType.LANGUAGE, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setLanguage(response.getLanguage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * The checks run in order: empty first, then shorter than 6 characters, and each shows its own
     * toast and returns before any request. For example, "abc12" has length 5 and gets the
     * short-password toast, while "abc123" passes; oldPassword is not checked here.
     */
    @Override
    public void onRequestPasswordChange(final String oldPassword, final String newPassword) {

        if (newPassword.isEmpty()){

            Toast.makeText(getActivity(), getString(R.string.passwordEmpty_toaster_text_signUp), Toast.LENGTH_SHORT).show();
            return;

        }else if(newPassword.length()<6){

            Toast.makeText(getActivity(), getString(R.string.passwordShort_toaster_text_signUp), Toast.LENGTH_SHORT).show();
            return;

        }else {
            ObtetiaApplication instance = ObtetiaApplication.getInstance();
            long userId = instance.getUserData().getUser().getUserId();
            UserDAO userDAO = new UserDAO(getActivity());

            userDAO.updatePassword(userId, oldPassword, newPassword, new Response.Listener<User>() {

                @Override
                public void onResponse(User response) {
                    if (response != null) {
                        // On success, the password preference is told directly that PASSWORD
                        // changed; the cached user itself is not modified.
                        passwordPreference.update(user, User.UpdateType.PASSWORD);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                getString(R.string.changePasswordError_toaster_text_settings),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport or server error shows the connection-error toast, again only
                    // while the fragment is still attached.
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_signIn), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Follows the same pattern through updatePreferences. The flag is set on the partial user's
     * preferences and copied into the cache only after a non-null reply.
     */
    @Override
    public void onRequestActivityEmailNotificationsUpdate(final boolean enable) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.getUserPreferences().setEmailActivityNotification(enable);

        userDAO.updatePreferences(userId, modifiedUser, User.UpdateType.EMAIL_ACTIVITY_NOTIFICATIONS, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setActivityEmailNotifications(enable);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * Same as the activity-email toggle, with the news flag and EMAIL_NEWS_NOTIFICATIONS.
     */
    @Override
    public void onRequestNewsEmailNotificationsUpdate(final boolean enable) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.getUserPreferences().setEmailNewsNotification(enable);

        userDAO.updatePreferences(userId, modifiedUser, User.UpdateType.EMAIL_NEWS_NOTIFICATIONS, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setNewsEmailNotifications(enable);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Same as the activity-email toggle, with the swapins flag and EMAIL_SWAPINS_NOTIFICATIONS.
     */
    @Override
    public void onRequestSwapinsEmailNotificationsUpdate(final boolean enable) {

        ObtetiaApplication instance = ObtetiaApplication.getInstance();
        long userId = instance.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        User modifiedUser = new User();
        modifiedUser.getUserPreferences().setEmailSwapinsNotification(enable);

        userDAO.updatePreferences(userId, modifiedUser, User.UpdateType.EMAIL_SWAPINS_NOTIFICATIONS, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    user.setSwapinsEmailNotifications(enable);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * Like the distance unit, the three push toggles change only the cached user, with no request
     * and no reply to wait for.
     */
    @Override
    public void onRequestActivityPushNotificationsUpdate(boolean enable) {
        user.setActivityPushNotifications(enable);
    }

    @Override
    public void onRequestNewsPushNotificationsUpdate(boolean enable) {
        user.setNewsPushNotifications(enable);
    }

    @Override
    public void onRequestSwapinsPushNotificationsUpdate(boolean enable) {
        user.setSwapinsPushNotifications(enable);
    }

    // ----------------------------------------------------------------------------------------------------
    //endregion
}

/*
 * Holds a user's notification switches (three push, three email), a distance unit and a language
 * stored as a hyphenated tag string. On Lollipop and later the tag comes from
 * Locale.toLanguageTag; earlier versions use Locale.toString with underscores turned into hyphens,
 * and retrieveLocale parses the string back the matching way. getLanguage fills in the device
 * default the first time the language is null, so a read can change state.
 * retainSynchronizedPreferences copies only the email flags and language from another instance and
 * keeps the local push flags and distance unit, which is how User.setByUser merges preferences.
 */
package com.obtetia.app.models.entities;

import android.os.Build;

import java.io.Serializable;
import java.util.Locale;

public class UserPreferences implements Serializable {

    /*
     * The default values will be retained if the user has never modified its settings.
     */

    //Push notifications settings.//
    private boolean swapinsPushNotifications;

    private boolean activityPushNotifications;

    private boolean newsPushNotifications;

    private DistanceUnit distanceUnit;

    //E-mail notifications settings.//
    private boolean emailSwapinsNotification;

    private boolean emailActivityNotification;


    private boolean emailNewsNotification;

    //Language
    private String language;

    /**
     * Starts with all six flags on and kilometres; language stays null until getLanguage fills it
     * from the device default.
     */
    public UserPreferences() {
        this.swapinsPushNotifications = true;
        this.activityPushNotifications = true;
        this.newsPushNotifications = true;
        this.emailSwapinsNotification = true;
        this.emailActivityNotification = true;
        this.emailNewsNotification = true;
        this.distanceUnit = DistanceUnit.KM;
    }

    /**
     * Push flags always start on. The language comes from the given locale.
     */
    public UserPreferences(boolean emailSwapinsNotification, boolean emailActivityNotification, boolean emailNewsNotification, Locale language) {
        this.swapinsPushNotifications = true;
        this.activityPushNotifications = true;
        this.newsPushNotifications = true;
        this.emailSwapinsNotification = emailSwapinsNotification;
        this.emailActivityNotification = emailActivityNotification;
        this.emailNewsNotification = emailNewsNotification;
        this.distanceUnit = DistanceUnit.KM;
        // language must be non-null; for example, Locale("fr", "CA") becomes "fr-CA" on either
        // branch, because "fr_CA" has its underscore replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.language = language.toLanguageTag();
        } else {
            this.language = language.toString().replace("_", "-");
        }
    }

    /**
     * A null argument changes nothing; push flags and distance unit are never copied, so they keep
     * their local values.
     */
    public void retainSynchronizedPreferences(UserPreferences userPreferences) {
        if (userPreferences != null) {
            this.emailActivityNotification = userPreferences.isEmailActivityNotification();
            this.emailNewsNotification = userPreferences.isEmailNewsNotification();
            this.emailSwapinsNotification = userPreferences.isEmailSwapinsNotification();
            this.language = userPreferences.getLanguage();
        }
    }

    public boolean isEmailSwapinsNotification() {
        return this.emailSwapinsNotification;
    }

    public boolean isEmailActivityNotification() {
        return this.emailActivityNotification;
    }

    public boolean isEmailNewsNotification() {
        return this.emailNewsNotification;
    }

    public boolean isSwapinsPushNotifications() {
        return this.swapinsPushNotifications;
    }

    public boolean isActivityPushNotifications() {
        return this.activityPushNotifications;
    }

    public boolean isNewsPushNotifications() {
        return this.newsPushNotifications;
    }

    public DistanceUnit getDistanceUnit() {
        return this.distanceUnit;
    }

    public String getLanguage() {
        // The default is stored, not just returned, so later calls keep that value even if the
        // device locale changes afterwards.
        if (this.language == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.language = Locale.getDefault().toLanguageTag();
            } else {
                this.language = Locale.getDefault().toString().replace("_", "-");
            }
        }
        return this.language;
    }

    public Locale retrieveLocale() {
        String language = getLanguage();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Parses the tag format written by toLanguageTag on the same API levels.
            locale = Locale.forLanguageTag(language);
        } else {
            // "fr-CA" splits into Locale("fr", "CA") and "fr" into Locale("fr"); any segment after
            // the second, such as a variant, is dropped.
            String[] languageAndCountry = language.split("-");
            locale = languageAndCountry.length > 1
                    ? new Locale(languageAndCountry[0], languageAndCountry[1])
                    : new Locale(languageAndCountry[0]);
        }
        return locale;
    }

    /**
     * Uses the same conversion as the four-argument constructor and always overwrites the current
     * language.
     */
    public void defineLanguageByLocale(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.language = locale.toLanguageTag();
        } else {
            this.language = locale.toString().replace("_", "-");
        }
    }

    public void setEmailSwapinsNotification(boolean emailSwapinsNotification) {
        this.emailSwapinsNotification = emailSwapinsNotification;
    }

    public void setEmailActivityNotification(boolean emailActivityNotification) {
        this.emailActivityNotification = emailActivityNotification;
    }

    public void setEmailNewsNotification(boolean emailNewsNotification) {
        this.emailNewsNotification = emailNewsNotification;
    }

    public void setSwapinsPushNotifications(boolean swapinsPushNotifications) {
        this.swapinsPushNotifications = swapinsPushNotifications;
    }

    public void setActivityPushNotifications(boolean activityPushNotifications) {
        this.activityPushNotifications = activityPushNotifications;
    }

    public void setNewsPushNotifications(boolean newsPushNotifications) {
        this.newsPushNotifications = newsPushNotifications;
    }

    /**
     * The string is stored unchecked; retrieveLocale later parses whatever is here, so it should
     * follow the hyphenated tag format.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}

/*
 * Requests a preferences screen sends. They cover language, gender, birthday as a String, location
 * as GPS, distance unit, a confirmation email, a password change, account deactivation and logout.
 * There are also six boolean toggles for news, swap-in and activity notifications, each by email
 * and by push.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Gender;

import java.util.Locale;

public interface PreferencesListener {

    public void onRequestLanguageSet(Locale locale);

    public void onRequestGenderUpdate(Gender gender);

    public void onRequestBirthdaySet(String birthday);

    public void onRequestConfirmationEmail();

    /**
     * Takes the old password and then the new one, while ChangePasswordDialogListener passes only
     * the new one.
     */
    public void onRequestPasswordChange(String oldPassword, String newPassword);

    public void onRequestLocationSet(GPS location);

    public void onRequestDistanceUnitsUpdate(DistanceUnit distanceUnit);

    public void onRequestNewsEmailNotificationsUpdate(boolean value);

    public void onRequestSwapinsEmailNotificationsUpdate(boolean value);

    public void onRequestActivityEmailNotificationsUpdate(boolean value);

    public void onRequestNewsPushNotificationsUpdate(boolean value);

    public void onRequestSwapinsPushNotificationsUpdate(boolean value);

    public void onRequestActivityPushNotificationsUpdate(boolean value);

    /**
     * The parameter is the dial code followed by the number.
     */
    public void onRequestPhoneUpdate(String phoneNumber);

    /**
     * Deactivation takes a password String as its only argument.
     */
    public void onRequestAccountDeactivation(String password);

    public void onRequestLogout();
}

/*
 * Extra sign-up view callbacks: terms, update and skip, plus setters for date of birth as a
 * String, Gender and phone number.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.Gender;

public interface SignUpExtraViewListener {

    public void onTermsAndConditions();

    public void onUpdateInformation();

    public void onSkipUpdateInformation();

    public void setDateOfBirth(String dateOfBirth);

    public void setGender(Gender gender);

    public void setPhoneNumber(String phoneNumber);
}

/*
 * Extra sign-up view contract: a controller sets a SignUpExtraViewListener, a date of birth as a
 * String, a Gender, a phone number and an updating flag, then calls update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.SignUpExtraViewListener;
import com.obtetia.app.models.entities.Gender;

public interface SignUpExtraViewInterface {

    public void setListener(SignUpExtraViewListener listener);

    public void setDateOfBirth(String dateOfBirth);

    public void setGender(Gender gender);

    public void setPhoneNumber(String phoneNumber);

    public void setUpdatingInformation(boolean updatingInformation);

    public void update();
}

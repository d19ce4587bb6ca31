/*
 * Reports the updated User, a skip of the extra step, or a terms click.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.User;

public interface SignUpExtraListener {

    public void updatedInfoSignUp(User user);

    public void skippedSignUpExtra();

    public void termsAndConditionsClicked();
}

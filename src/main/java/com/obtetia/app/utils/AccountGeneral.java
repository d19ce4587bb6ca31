package com.obtetia.app.utils;

/**
 * Contains values for the types of things that make up a Account for the purposes of login/storing
 * credentials.
 */
public class AccountGeneral {

    /** the account type */
    public static final String ACCOUNT_TYPE = "com.obtetia";

    /** Authentication token type granting full access. */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";

    /** Friendly human-readable label to describe the {@link #AUTHTOKEN_TYPE_FULL_ACCESS} concept. */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to a Obtetia account";

    /** key of the parameter specifying how long to keep the token. */
    public static final String EXPIRATION_TOKEN_PARAM = "EXPIRATION_TOKEN_PARAM";

    /** error code when trying to add an account, when one already exists. */
    public static final int ERROR_CODE_ONE_ACCOUNT_ALLOWED = 1;
}

// Stand-in for Simple Facebook's Permission, a sign-in service that no registry serves here.
package com.sromku.simple.fb;

/**
 * The Facebook permissions an app asks for.
 */
public enum Permission {
    USER_LOCATION,
    EMAIL;

    /**
     * The kind of a permission. The stand-in accepts every permission, so none is ever reported.
     */
    public enum Type {
    }
}

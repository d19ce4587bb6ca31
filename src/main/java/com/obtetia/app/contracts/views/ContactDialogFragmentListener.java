/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.obtetia.app.contracts.views;

public interface ContactDialogFragmentListener {

}

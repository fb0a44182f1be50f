/*
 * Callbacks reporting an activation outcome (success, error, warning, blocked), plus a message
 * setter.
 */
package uk.co.milerix.listeners;

public interface ActivationListener {
	void onSuccess();
	void onError();
	void onWarning();
	void onBlocked();
	void setMessage(String msg);
}

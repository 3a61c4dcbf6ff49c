/*
 * Stand-in for the Presage ads SDK, which no registry here serves: the callbacks of
 * Presage.adToServe.
 */
package io.presage.utils;

public interface IADHandler {
	void onAdNotFound();

	void onAdFound();

	void onAdClosed();
}

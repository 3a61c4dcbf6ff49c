/*
 * Stand-in for the Presage ads SDK, which no registry here serves. It serves no ad: every
 * request is answered with onAdNotFound.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public class Presage {

	private static final Presage instance = new Presage();

	public static Presage getInstance() {
		return instance;
	}

	/** Nothing to show ads in: the context is not kept. */
	public void setContext(Context context) {
	}

	public void start() {
	}

	public void adToServe(String type, IADHandler handler) {
		handler.onAdNotFound();
	}
}

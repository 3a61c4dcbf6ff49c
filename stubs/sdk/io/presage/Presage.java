/*
 * Stand-in for the Presage ads SDK, which no registry here serves. It serves no ad: every
 * request is answered with onAdNotFound.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public class Presage {

	private static final Presage instance = new Presage();

	private Context context;

	public static Presage getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void start() {
	}

	public void adToServe(String type, IADHandler handler) {
		handler.onAdNotFound();
	}
}

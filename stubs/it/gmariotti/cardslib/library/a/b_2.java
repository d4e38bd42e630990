/*
 * Stand-in for the card library's card class, kept under the obfuscated name the app calls:
 * a card with its context, built by A().
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

	private final Context context;

	public boolean flag;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}

	/** Builds the card; cards with parts override it. */
	public void A() {
	}

	public void a(boolean flag) {
		this.flag = flag;
	}
}

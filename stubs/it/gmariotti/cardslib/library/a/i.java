/*
 * Stand-in for the card library's card header, kept under the obfuscated name the app calls: a
 * title (A) and the layout that shows it, filled by a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

	public String A;

	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}
}

/*
 * Stand-in for the card library's card with a list, kept under the obfuscated name the app calls:
 * A() builds the header (a()), sets the card up (b()) and takes its rows (c()); d() is the row
 * layout and a(row, view) fills one row.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	public i header;

	public List<c> rows;

	public a_2(Context context) {
		super(context);
	}

	@Override
	public void A() {
		header = a();
		b();
		rows = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract int d();

	public abstract View a(c row, View view);

	/** A row; a tap on it goes to its listener. */
	public static class c {
		public d listener;
	}

	/** A row of a card, given its click listener by a(d). */
	public static class a_3 extends c {

		public final b_2 card;

		public a_3(b_2 card) {
			this.card = card;
		}

		public void a(d listener) {
			this.listener = listener;
		}
	}

	/** Row click listener. */
	public interface d {
		void a(c row);
	}
}

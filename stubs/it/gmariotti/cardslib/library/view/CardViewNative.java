/*
 * Stand-in for the card library's card view: shows a card's header layout and one row layout per
 * row, and passes a tap on a row to the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.header != null) {
			View headerView = inflater.inflate(card.header.layoutId, this, false);
			card.header.a(headerView);
			addView(headerView);
		}
		for (final a_2.c row : card.rows) {
			View rowView = card.a(row, inflater.inflate(card.d(), this, false));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (row.listener != null)
						row.listener.a(row);
				}
			});
			addView(rowView);
		}
	}

	/** Replaces the shown card. */
	public void a(a_2 card) {
		setCard(card);
	}
}

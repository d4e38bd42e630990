/*
 * Shows the statistics of one forum module as a list card, with an empty-view fallback and a
 * refresh action. onActivityCreated reads the module id and its session, hides both result views
 * and starts a StatisticsLoadTask; the refresh menu item and an activity result with request code
 * 111 start further loads. The task signs in when the session has no token, fetches the statistics
 * off the main thread, then turns each present counter into a formatted label/value pair that
 * StatisticsCard renders as rows. The theme's PrimaryBgColor value "DARK" selects dark layouts and
 * title colours; any other value selects the light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.LabelValue;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.result.ForumResult;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.global.news.jktwinvuuzdspapnya.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Application-wide state, read here for the theme, the forum store and resources in the inner
	 * card classes.
	 */
	protected ApplicationContext appContext;

	protected long moduleId;

	/**
	 * Most recent load task, checked by the refresh action so a second load is not started while
	 * one is still running.
	 */
	private StatisticsLoadTask loadTask;
	
	private TextView emptyView;
	
	private CardViewNative statisticsCard;
	
	/**
	 * Session looked up for moduleId; loadStatistics reads its token to decide whether to sign in
	 * first.
	 */
	private ForumSession session;
	
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setHasOptionsMenu(true);    
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		View rootView;
		// Only the exact string "DARK" picks the dark layout; every other value falls through to
		// the light one.
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
		{
			rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get Module
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// The session is fetched before the load starts because loadStatistics dereferences it on
		// the background thread.
		session = appContext.forumStore.getSession(moduleId);
		
		// Views are looked up in the activity's hierarchy, so the fragment's layout must already
		// be attached; both stay hidden until onPostExecute decides which one to show.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Load statistics
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// A theme colour that Color.parseColor rejects throws here; the exception is logged and
		// the item keeps the icon declared in the menu resource.
		try {
			MenuItem loadItem = menu.findItem(R.id.menu_refresh);
			
			int color = Color.parseColor(appContext.metadata.theme.ActionBarBgColor);
			int contrastColor = ColorUtils.getContrastColor(color);
			// The icon follows the contrast colour of the action bar: a white contrast colour
			// gives the white icon, anything else the black one.
			if (contrastColor == Color.WHITE) {
				loadItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				loadItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_refresh:
			// A refresh is ignored while the current task has not reached FINISHED, so repeated
			// taps never run overlapping loads.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; other results are left to the superclass.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}
	
	
	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() is null if the fragment has no view yet; the resulting exception is
				// logged rather than stopping the load.
				getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object resultObj) {
			ForumResult<ForumStatistics> loadResult = (ForumResult<ForumStatistics>) resultObj;

			// Views and getString are only touched while the fragment is attached, since the
			// result can arrive after it has been removed.
			if (isAdded()) {
				if (loadResult != null && loadResult.success && loadResult.data != null) {
					// DecimalFormat uses the default locale's pattern, so in an English locale
					// 12345 becomes "12,345".
					DecimalFormat formatter = new DecimalFormat();
					List<LabelValue> items = new ArrayList<LabelValue>();
					// Each counter that is null is skipped, so the card lists only the values the
					// server returned, always in this fixed order.
					if (loadResult.data.totalThreads != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_threads);
						item.value = formatter.format(loadResult.data.totalThreads);
						items.add(item);
					}
					if (loadResult.data.totalPosts != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_posts);
						item.value = formatter.format(loadResult.data.totalPosts);
						items.add(item);
					}
					if (loadResult.data.totalMembers != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_members);
						item.value = formatter.format(loadResult.data.totalMembers);
						items.add(item);
					}
					if (loadResult.data.activeMembers != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.active_members);
						item.value = formatter.format(loadResult.data.activeMembers);
						items.add(item);
					}
					if (loadResult.data.totalOnline != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_online);
						item.value = formatter.format(loadResult.data.totalOnline);
						items.add(item);
					}
					if (loadResult.data.guestOnline != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.guest_online);
						item.value = formatter.format(loadResult.data.guestOnline);
						items.add(item);
					}
					if (items.size() > 0) {

						StatisticsCard card = new StatisticsCard(appContext);
						// items must be set before the card builds its rows, because
						// StatisticsCard.c() iterates over this list.
						card.items = items;
						card.A();
						// The first successful load attaches the card to the view; later loads
						// take the other branch with the new card.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.a(card);
						}
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					} else {
						
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed or null result shows the empty view; a null result comes from an
					// exception in loadStatistics and therefore has no message, so no toast
					// appears.
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					if (loadResult != null && loadResult.message != null && loadResult.message.length() > 0)
					{
						Toast.makeText(getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
					}
				}

				try {
					View v = getView();
					if (v != null) {
						ProgressBar progressView = (ProgressBar) (v.findViewById(R.id.progress));
						// The progress bar fades out, and the listener sets it GONE when the fade
						// ends so it stays hidden afterwards.
						Animation fadeOutAnimation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						fadeOutAnimation.setAnimationListener(new HideProgressListener(progressView));
						progressView.startAnimation(fadeOutAnimation);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}

		}

		@Override
		protected final void onCancelled() {
		}
		
		private ForumResult<ForumStatistics> loadStatistics() {
			try {
				// Sign in first when the session has no token. A null session or a failing call
				// ends in the catch and yields null.
				if (session.sessionToken == null)
				{
					appContext.forumStore.signIn(moduleId);
				}
				return appContext.forumStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

	}
	
	/**
	 * Hides the given progress bar once the attached animation finishes; the start and repeat
	 * callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressView) {
			super();
			this.progressBar = progressView;
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);

		}

		public final void onAnimationRepeat(Animation animation) {

		}

		public final void onAnimationStart(Animation animation) {

		}

	}
	
	/**
	 * List card whose rows come from the LabelValue pairs built in onPostExecute; the header shows
	 * the localised "statistics" title.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		
		List<LabelValue> items;
		/**
		 * Rebuilt from scratch on each call to c(), so a new card never carries rows from an
		 * earlier load.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c> rows;
		
		public StatisticsCard(Context context) {
			super(context);
		}
		
		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeader cardHeader = new StatisticsHeader(m());
			
			cardHeader.a(getString(R.string.statistics));
			
			return cardHeader;
		}
		
		@Override
		protected void b() {
			// Passes false to the superclass setter; its effect is defined there.
			a(false);
		}
		
		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c()
		{
			
			// One StatisticsRow per LabelValue, each with the same grey list icon; an empty items
			// list yields no rows, but onPostExecute only builds a card when items is non-empty.
			rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
           	
        	for (LabelValue item : items)
        	{
        		StatisticsRow row = new StatisticsRow(this);
        		row.label = item.label;
        		row.value = item.value;
        		row.iconRes = R.drawable.ic_view_list_grey600_18dp;
        		rows.add(row);
        	}
			
			return rows;
		}

		
		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c row, View convertView)
		{
			
			//Retrieve Views
			TextView row_label = (TextView) convertView.findViewById(R.id.row_label);
			TextView row_value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconImage = (ImageView) convertView.findViewById(R.id.icon);

			//Retrieve specific row
			StatisticsRow specificRow=(StatisticsRow)row;
			
			//Fill the view, shortening long values
			row_label.setText(specificRow.label);
			// Values longer than 20 characters are cut: a 25-character value shows its first 19
			// characters plus "...", 22 in total, while a 20-character value is shown unchanged.
			if (specificRow.value.length() > 20)
				row_value.setText(specificRow.value.substring(0, 19) + "...");
			else
				row_value.setText(specificRow.value);
			iconImage.setImageResource(specificRow.iconRes);
			// The icon is tinted with a fixed semi-transparent blue (alpha 200) whatever the
			// theme.
			iconImage.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return convertView;

		}
		
		@Override
		public int d(){
			// Picks the row layout with the same "DARK" test used for the fragment layout, so rows
			// match the fragment's theme.
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
		
		
		/**
		 * Holds the display data for one row; label and value are copied from a LabelValue and
		 * iconRes is set by StatisticsCard.c().
		 */
		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			
			
			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				
				// The registered callback shows the row's full value in a long toast, including
				// any part cut off in the row view.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {

						//You can use the  values instead of retrieve it from the view
						StatisticsRow statisticsRow = (StatisticsRow) row;

						Toast.makeText(appContext,
								statisticsRow.value,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		/**
		 * Header that inflates its own layout, shows an optional remote icon and colours its title
		 * by theme.
		 */
		public final class StatisticsHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view)
			{
				// Each view lookup is null-checked, so a header layout without the icon or title
				// view still renders.
				if (view != null) {
					// Set icon
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (icon != null) {
						// A null or empty iconUrl hides the icon instead of loading anything.
						if (TextUtils.isEmpty(iconUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								// Fresco loads the icon with animation autoplay off, and the
								// view's previous controller is passed in so Fresco can reuse it.
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
								builder.setAutoPlayAnimations(false);
								icon.setController(builder
										.setOldController(icon.getController()).build());
							} catch (Exception ex) {
								// A malformed URL or a failed request setup is logged and leaves
								// the icon view as it was.
								ErrorLogger.log(ex);
							}
						}
					}

					//Retrieve the TextView and set some values
					TextView ttl = (TextView) view.findViewById(R.id.card_header_title);
					if (ttl != null) {
						ttl.setText(A);
						// The title colour follows the same "DARK" test, using the dark or light
						// title colour resource.
						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
						{
							ttl.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							ttl.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}			
				}
			}

		}
		
	}

}

/*
 * Shows one forum module's account screen: a card of account actions, a card of forum links, and a
 * search box in the options menu. onActivityCreated reads the module id and its ForumSession into
 * fields that every inner class shares, then starts AccountLoadTask. That task loads config and
 * user off the main thread, then builds both cards from the session's current state. The refresh
 * item and request code 111 rerun the same task. Row clicks dispatch on an action string to open
 * activities, and sign-out clears local state before SignOutTask calls the store.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumStore;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.web.AppFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener {

	/**
	 * Set in onCreate and used by every inner class for the store, credentials, theme and starting
	 * activities; onCreateView already reads its theme, so it must be assigned first.
	 */
	protected ApplicationContext appContext;
	/**
	 * Copied from the ARG_MODULE_ID argument in onActivityCreated and passed on as ARG_MODULE_ID
	 * to every activity this screen opens.
	 */
	protected long moduleId;
	/**
	 * Kept so onQueryTextSubmit can collapse the search box after it starts a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Latest load task; the refresh item only starts another when this is null or FINISHED, so
	 * repeated taps on refresh never run two loads at once.
	 */
	private AccountLoadTask loadTask;
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;
	/**
	 * Fetched once per onActivityCreated; the load task, both cards and every click handler read
	 * and change this same instance.
	 */
	private ForumSession account;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The theme name is matched exactly against "DARK"; any other value, including "dark" in
		// lower case, selects the light layout. No parent is given to inflate, so the layout
		// root's own layout params are not applied.
		if (appContext.metadata.theme.PrimaryBgColor
				.equals("DARK"))
			return inflater.inflate(
					com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_dark, null);
		else
			return inflater.inflate(
					com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing ARG_MODULE_ID key makes getLong return 0, which then flows into every store
		// call and intent.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// Fetched before the load task starts because loadAccount and both cards read it; later
		// refreshes reuse this object rather than fetching it again.
		account = appContext.forumStore
				.getSession(moduleId);
		// Looked up through the activity, so the card views must be reachable in the activity's
		// view hierarchy, which holds once this fragment's view has been attached.
		accountCardView = (CardViewNative) getActivity()
				.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.card_account);
		// Both cards stay hidden until AccountLoadTask fills and shows them.
		accountCardView.setVisibility(View.GONE);
		forumCardView = (CardViewNative) getActivity().findViewById(
				com.global.news.jktwinvuuzdspapnya.R.id.card_forum);
		forumCardView.setVisibility(View.GONE);

		loadTask = new AccountLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(
				com.global.news.jktwinvuuzdspapnya.R.menu.forum_browse_option_menu,
				menu);
		// Any failure inside, including the colour parse below, is logged instead of thrown, and
		// the menu keeps whatever state it had reached.
		try {
			MenuItem refreshItem = menu
					.findItem(com.global.news.jktwinvuuzdspapnya.R.id.menu_refresh);
			searchItem = menu
					.findItem(com.global.news.jktwinvuuzdspapnya.R.id.menu_search);

			// search is only offered in the main activity and when the forum allows it
			if (!account.canGuestSearch()
					&& !account.isSignedIn()
					|| !(getActivity() instanceof MainActivity)) {
				// Returning here also skips the icon colouring below, so both items keep their
				// inflated icons. Example: a guest inside MainActivity on a forum that allows
				// guest search goes on to the search setup; the same guest in any other activity
				// stops here.
				searchItem.setVisible(false);
				return;
			}

			searchItem.setVisible(true);
			searchView = (SearchView) searchItem.getActionView();

			// This inner catch keeps a failed search setup from also skipping the icon colouring
			// that follows.
			try {
				searchView.setIconifiedByDefault(true);
				searchView
						.setQueryHint(getString(com.global.news.jktwinvuuzdspapnya.R.string.search_hint));
				SearchManager searchManager = (SearchManager) appContext
						.getSystemService(Context.SEARCH_SERVICE);

				// Without a SearchManager the searchable info is not set, but the query and close
				// listeners below are still attached.
				if (searchManager != null) {
					SearchableInfo searchableInfo = searchManager
							.getSearchableInfo(getActivity()
									.getComponentName());
					searchView.setSearchableInfo(searchableInfo);
				}

				searchView.setOnQueryTextListener(ForumAccountFragment.this);
				searchView.setOnCloseListener(ForumAccountFragment.this);
			} catch (Exception exception) {
				ErrorLogger.log(exception);
			}

			// White icons are used when white contrasts with the action bar. A colour string
			// parseColor rejects throws into the outer catch, and the icons stay as inflated.
			if (ColorUtils.getContrastColor(Color
					.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshItem
						.setIcon(com.global.news.jktwinvuuzdspapnya.R.drawable.ic_refresh_white_24dp);
				searchItem
						.setIcon(com.global.news.jktwinvuuzdspapnya.R.drawable.ic_search_white_24dp);
			} else {
				refreshItem
						.setIcon(com.global.news.jktwinvuuzdspapnya.R.drawable.ic_refresh_black_24dp);
				searchItem
						.setIcon(com.global.news.jktwinvuuzdspapnya.R.drawable.ic_search_black_24dp);
			}
		} catch (Exception exception) {
			ErrorLogger.log(exception);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the refresh item is acted on here; every item, refresh included, is still passed to
		// the superclass and its result is returned.
		if (menuItem.getItemId() == com.global.news.jktwinvuuzdspapnya.R.id.menu_refresh) {
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new AccountLoadTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, and the result code is not checked, so a
		// cancelled result reloads too.
		if (requestCode == 111) {
			loadTask = new AccountLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query and module id are handed to ForumSearchActivity; returning true tells the
		// SearchView the submit was handled here.
		Intent intent = new Intent(appContext,
				ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		// Collapsing closes the search box, so the action bar shows the search icon again when the
		// user comes back.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView clear and iconify itself on close as usual.
		return false;
	}

	/**
	 * A view animation leaves visibility unchanged, so after the fade the bar would reappear at
	 * full opacity; this listener hides it once the fade ends.
	 */
	final class ProgressBarListener implements Animation.AnimationListener {

		public ProgressBarListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		private ProgressBar progressBar;
	}

	/**
	 * Card of the actions open to the current session; its rows are rebuilt from account each time
	 * c() runs, so each load reflects the session as it is then.
	 */
	public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

		public ForumAccountCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// A guest, or a user with an empty name, gets the generic account string and avatarUrl
			// stays null, so the header falls back to the theme's default avatar; otherwise the
			// user name and avatar address are used.
			ForumAccountHeader header = new ForumAccountHeader(
					m());
			if (!account.isSignedIn()
					|| TextUtils.isEmpty(account.user.userName)) {
				header.a(getString(com.global.news.jktwinvuuzdspapnya.R.string.account));
			} else {
				header.a(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			}

			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
			// A new list is made on every call, so rows from an earlier session state never carry
			// over. Example: a guest whose config has signUpAllowed "1" gets Sign in then Sign up;
			// a signed-in user whose forum supports messages but not conversations gets Messages,
			// Profile, Sign out.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

			if (!account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_person_grey600_18dp;

				items.add(item);
			}

			// With no config loaded yet, or no signUpAllowed value, the sign-up row is left out
			// and a guest sees only Sign in.
			if (!account.isSignedIn()
					&& account.config != null
					&& account.config.signUpAllowed != null
					&& account.config.signUpAllowed.equals("1")) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_person_grey600_18dp;

				items.add(item);
			}

			if (account.isSignedIn()
					&& account.supportsMessages()) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_message_grey600_18dp;

				items.add(item);
			}

			if (account.isSignedIn()
					&& account.supportsConversations()) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_message_grey600_18dp;

				items.add(item);
			}

			if (account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.profile);
				item.action = "PROFILE";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_account_circle_grey600_48dp;

				items.add(item);
			}

			if (account.isSignedIn()) {
				ForumAccountItem item = new ForumAccountItem(
						ForumAccountCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_person_grey600_18dp;

				items.add(item);
			}

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c itemCard, View view) {
			TextView title = (TextView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.row_label);
			TextView summary = (TextView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.row_value);
			ImageView iconView = (ImageView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.icon);
			// c() only builds ForumAccountItem rows, so this cast holds for every row of this
			// card.
			ForumAccountItem item = (ForumAccountItem) itemCard;
			title.setText(item.title);
			summary.setText(item.summary);
			iconView.setImageResource(item.iconRes);
			// Both cards tint their icons the same: alpha 200 of 255 over red 60, green 178, blue
			// 239.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			// Uses the same exact "DARK" match as onCreateView, so rows follow the screen's theme.
			if (appContext.metadata.theme.PrimaryBgColor
					.equals("DARK"))
				return com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_item_dark;
			else
				return com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Header for the account card with an avatar image and a title coloured by theme.
		 */
		public final class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i {

			public String avatarUrl;

			public ForumAccountHeader(Context context) {
				super(
						context,
						com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView avatarView = (SimpleDraweeView) view
							.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.card_header_ico);
					if (avatarView != null) {
						try {
							// A null or empty address uses a bundled picture chosen by theme; any
							// other value is parsed as a Uri and loaded.
							if (TextUtils.isEmpty(avatarUrl)) {
								// no avatar: fall back to the theme's default picture
								if (appContext.metadata.theme.PrimaryBgColor
										.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil
															.getUriForResourceId(com.global.news.jktwinvuuzdspapnya.R.drawable.default_avatar_dark))
													.build());
									// Animated images do not start playing on their own, and the
									// old controller is passed in so Fresco can reuse it.
									builder.setAutoPlayAnimations(false);
									avatarView.setController(builder
											.setOldController(avatarView.getController()).build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil
															.getUriForResourceId(com.global.news.jktwinvuuzdspapnya.R.drawable.default_avatar_light))
													.build());
									builder.setAutoPlayAnimations(false);
									avatarView.setController(builder
											.setOldController(avatarView.getController()).build());
								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(avatarUrl))
												.build());
								builder.setAutoPlayAnimations(false);
								avatarView.setController(builder
										.setOldController(avatarView.getController()).build());
							}
						} catch (Exception e) {
							// A failure building the image request is logged and the avatar stays
							// as it was; the title below is still set.
							ErrorLogger.log(e);
						}
					}
					TextView titleView = (TextView) view
							.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(A);
						// The title colour follows the same exact "DARK" match, so header text
						// matches the layout variant in use.
						if (appContext.metadata.theme.PrimaryBgColor
								.equals("DARK"))
							titleView
									.setTextColor(appContext
											.getResources()
											.getColor(
													com.global.news.jktwinvuuzdspapnya.R.color.theme_dark_title));
						else
							titleView
									.setTextColor(appContext
											.getResources()
											.getColor(
													com.global.news.jktwinvuuzdspapnya.R.color.theme_light_title));
					}
				}
			}
		}

		public final class ForumAccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String title;
			public String summary;
			public int iconRes;
			public String action;

			/**
			 * Each row gets its own click handler, which reads the row's action at click time, so
			 * action must be set before the row can be clicked, as c() does right after
			 * construction.
			 */
			public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
						ForumAccountItem item = (ForumAccountItem) row;
						// Action strings are compared exactly; an action matching no branch makes
						// the click do nothing.
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Checked again at click time because rows are only rebuilt by a
							// reload, so a Profile row built while signed in can outlive that
							// sign-in.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Nothing is cleared unless the user confirms; the negative button has
							// no listener and only closes the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(com.global.news.jktwinvuuzdspapnya.R.string.sign_out_prompt))
									.setPositiveButton(
											getString(com.global.news.jktwinvuuzdspapnya.R.string.yes),
											new DialogInterface.OnClickListener() {

												@Override
												public final void onClick(
														DialogInterface dialog,
														int which) {
													// forget the user and the stored credentials
													account.user = null;
													appContext.forumCredentials.setUserName(
															account, null);
													appContext.forumCredentials.setPassword(
															account, null);
													// The store sign-out runs in the background after
													// local state is cleared. The next step casts the
													// host to MainActivity, so any other host throws
													// ClassCastException there.
													new SignOutTask()
															.execute();
													((MainActivity) getActivity())
															.onForumSignedOut();
												}
											}).setNegativeButton(
											getString(com.global.news.jktwinvuuzdspapnya.R.string.no), null)
									.show();
						}
					}
				});
			}
		}
	}

	/**
	 * Card of forum-wide links; unlike the account card, its header gets a fixed title and no
	 * avatar.
	 */
	public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			ForumLinksHeader header = new ForumLinksHeader(
					m());
			header.a(getString(com.global.news.jktwinvuuzdspapnya.R.string.forum));
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
			// Statistics is always added, after People. Example: a guest whose config has
			// guestPeopleAccess "0" sees only Statistics; with "1" on a forum that is not
			// restricted, People comes first. Before the config loads, only Statistics shows.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

			// the people list needs a loaded config and is open to guests only when the forum allows it
			if (account.config != null
					&& !account.isRestricted()
					&& (account.config.guestPeopleAccess != null
							&& account.config.guestPeopleAccess.equals("1")
							|| account.isSignedIn())) {
				ForumLinkItem item = new ForumLinkItem(ForumLinksCard.this);
				item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.people);
				item.action = "PEOPLE";
				item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			ForumLinkItem item = new ForumLinkItem(ForumLinksCard.this);
			item.title = getString(com.global.news.jktwinvuuzdspapnya.R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = com.global.news.jktwinvuuzdspapnya.R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c itemCard, View view) {
			TextView title = (TextView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.row_label);
			TextView summary = (TextView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.row_value);
			ImageView iconView = (ImageView) view
					.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.icon);
			// c() only builds ForumLinkItem rows, so this cast holds for this card's rows.
			ForumLinkItem item = (ForumLinkItem) itemCard;
			title.setText(item.title);
			summary.setText(item.summary);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			if (appContext.metadata.theme.PrimaryBgColor
					.equals("DARK"))
				return com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_item_dark;
			else
				return com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public int iconRes;
			public String action;
			public String title;
			public String summary;

			public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
						ForumLinkItem item = (ForumLinkItem) row;
						// Only STATISTICS and PEOPLE are handled; any other action makes the click
						// do nothing.
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumLinksHeader extends it.gmariotti.cardslib.library.a.i {

			public String avatarUrl;

			public ForumLinksHeader(Context context) {
				super(
						context,
						com.global.news.jktwinvuuzdspapnya.R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView avatarView = (SimpleDraweeView) view
							.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.card_header_ico);
					if (avatarView != null) {
						// ForumLinksCard never sets avatarUrl, so the icon view is hidden here,
						// whereas the account header falls back to a default picture.
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarView.setVisibility(View.GONE);
						} else
							try {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(avatarUrl))
												.build());
								builder.setAutoPlayAnimations(false);
								avatarView.setController(builder
										.setOldController(avatarView.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
					}
					TextView titleView = (TextView) view
							.findViewById(com.global.news.jktwinvuuzdspapnya.R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(A);
						if (appContext.metadata.theme.PrimaryBgColor
								.equals("DARK"))
							titleView
									.setTextColor(appContext
											.getResources()
											.getColor(
													com.global.news.jktwinvuuzdspapnya.R.color.theme_dark_title));
						else
							titleView
									.setTextColor(appContext
											.getResources()
											.getColor(
													com.global.news.jktwinvuuzdspapnya.R.color.theme_light_title));
					}
				}
			}
		}
	}

	/**
	 * Loads what the cards need in the background, then rebuilds both cards. It is started from
	 * onActivityCreated, the refresh item and onActivityResult.
	 */
	private final class AccountLoadTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// If the fragment has no view yet, the failure is logged and the load still runs,
				// just without a visible spinner.
				ForumAccountFragment.this.getView().findViewById(
						com.global.news.jktwinvuuzdspapnya.R.id.progress).setVisibility(View.VISIBLE);
				return;
			} catch (Exception exception) {
				ErrorLogger.log(exception);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The task can finish after the fragment has been detached; this guard then skips all
			// view work.
			if (ForumAccountFragment.this.isAdded()) {
				// The Boolean from loadAccount is not checked, so the cards are rebuilt after a
				// failed load too, from whatever the session holds. The first load attaches a card
				// with setCard, and later loads pass the new card to the card view that already
				// has one.
				ForumAccountCard card = new ForumAccountCard(
						ForumAccountFragment.this.appContext);
				card.A();
				if (accountCardView.getCard() == null)
					accountCardView.setCard(card);
				else
					accountCardView.a(card);
				accountCardView.setVisibility(View.VISIBLE);
				ForumLinksCard linksCard = new ForumLinksCard(appContext);
				linksCard.A();
				if (forumCardView.getCard() == null)
					forumCardView.setCard(linksCard);
				else
					forumCardView.a(linksCard);
				forumCardView.setVisibility(View.VISIBLE);
				// fade out the progress bar
				try {
					// The bar is faded rather than hidden at once; ProgressBarListener hides it
					// when the fade ends.
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(
										com.global.news.jktwinvuuzdspapnya.R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), com.global.news.jktwinvuuzdspapnya.R.anim.fade_out_fast);
						animation
								.setAnimationListener(new ProgressBarListener(
										progressBar));
						progressBar.startAnimation(animation);
					}
					return;
				} catch (Exception exception) {
					ErrorLogger.log(exception);
				}
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Each step runs only when needed: config only when account has none, sign-in only when
		 * there is no user and the store has no session, using this account's stored credentials.
		 * Any exception is logged and gives false. Example: with config and user both already set,
		 * no store call is made.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.forumStore
							.loadConfig(moduleId);
				}
				if (account.user == null) {
					if (!appContext.forumStore
							.hasSession()) {
						String username = appContext.forumCredentials
								.getUserName(account);
						String password = appContext.forumCredentials
								.getPassword(account);
						appContext.forumStore.signIn(username,
								password);
					}
					// Runs whenever user was null, including when the store already had a session
					// and sign-in was skipped.
					appContext.forumStore.loadUser(moduleId);
				}
				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
				return false;
			}
		}
	}

	/**
	 * Completes sign-out with the store off the main thread, after the click handler has already
	 * cleared local state.
	 */
	private final class SignOutTask extends BackgroundTask {

		@Override
		protected final void onPostExecute(Object result) {
			try {
				// Only checks that the fragment is still added; no view is updated after sign-out.
				if (!isAdded())
					return;
			} catch (Exception exception) {
				ErrorLogger.log(exception);
			}

		}

		@Override
		protected final Object doInBackground() {
			// If signOut throws, the lines below do not run; otherwise the store's session user
			// and cookies are nulled whatever signOut returned.
			cleared = appContext.forumStore.signOut(moduleId);
			ForumStore store = appContext.forumStore;
			store.sessionUser = null;
			store.sessionCookies = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onCancelled() {

		}

		private boolean cleared;
	}

}

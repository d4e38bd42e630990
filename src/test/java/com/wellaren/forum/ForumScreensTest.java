/*
 * Opens each list screen that the forum cards, the search menu item and direct intents lead to,
 * and compares its rows, read as text1=text2, with what the test forum server holds. Two tests
 * start screens directly with module id 3 to check a refused list and the forum's config.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The screens that the cards' rows and the search open, each with the forum's content. */
public class ForumScreensTest extends ForumTestCase {

	/** Opens the forum signed in with stored credentials. */
	private void openSignedIn() throws Exception {
		// With credentials stored before opening, the forum signs in on its own; the wait ends
		// when the account card's header shows the user.
		storeCredentials("admin", "secret");
		openForum();
		await(() -> card(main, R.id.card_account).get(0).equals("admin"));
	}

	@Test
	public void signedInRowsOpenMessagesConversationsAndProfile() throws Exception {
		openSignedIn();
		// Each row starts its screen through the app, so openedList takes the next started intent
		// and builds the screen from it.
		tapRow(main, R.id.card_account, "Messages");
		assertEquals(Arrays.asList("anna=Hello admin, can we talk about the rules?"),
				rows(openedList(ForumMessageActivity.class)));
		tapRow(main, R.id.card_account, "Conversations");
		assertEquals(Arrays.asList("Meetup=2"), rows(openedList(ForumConversationActivity.class)));
		tapRow(main, R.id.card_account, "Profile");
		ForumProfileActivity profile = openedList(ForumProfileActivity.class);
		assertEquals("admin", profile.getTitle());
		assertEquals(Arrays.asList("userName=admin", "userId=1", "posts=2"), rows(profile));
	}

	@Test
	public void peopleRowListsTheMembers() throws Exception {
		openForum();
		tapRow(main, R.id.card_forum, "People");
		assertEquals(Arrays.asList("admin=2", "anna=1"), rows(openedList(ForumPeopleActivity.class)));
	}

	@Test
	public void searchOpensTheMatchingPostsOrTheEmptyView() throws Exception {
		openForum();
		SearchView search = (SearchView) menu().findItem(R.id.menu_search).getActionView();
		// Each submitted query opens a new search screen; the second matches nothing, so its list
		// is empty and the empty view shows.
		search.setQuery("welcome", true);
		ForumSearchActivity results = openedList(ForumSearchActivity.class);
		assertEquals(Arrays.asList("Welcome=Welcome to the forum!", "Welcome=Glad to be here."), rows(results));
		search.setQuery("nothing like it", true);
		assertTrue(rows(results = openedList(ForumSearchActivity.class)).isEmpty());
		assertEquals(View.VISIBLE, results.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void refusedListShowsTheServersMessage() throws Exception {
		server.config.put("guestPeopleAccess", "0");
		// With guest people access off and no stored credentials, the server refuses the list, and
		// its message is toasted over an empty list.
		Intent intent = new Intent(app, ForumPeopleActivity.class).putExtra("ARG_MODULE_ID", 3L);
		app.startActivity(intent);
		assertTrue(rows(openedList(ForumPeopleActivity.class)).isEmpty());
		assertEquals("Sign in to see the members", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowTheForumConfig() throws Exception {
		app.startActivity(new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", 3L));
		// The rows list the server's default config, each flag as 1 or 0.
		assertEquals(Arrays.asList("signUpAllowed=1", "guestPeopleAccess=1", "guestSearch=1", "messages=1",
				"conversations=1", "restricted=0"), rows(openedList(ForumSettingsActivity.class)));
	}
}

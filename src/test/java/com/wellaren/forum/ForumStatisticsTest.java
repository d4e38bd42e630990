/*
 * Checks the statistics screen of forum module 3, reached from the forum card's Statistics row:
 * the counts it shows, a tapped row's toast, refresh, the server's refusal, and an empty or
 * oversized answer. openStatistics builds the screen from the intent the row started and waits
 * until its progress bar is gone, so each test starts from a loaded screen.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.global.news.jktwinvuuzdspapnya.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** The statistics screen, opened from the forum card's Statistics row. */
public class ForumStatisticsTest extends ForumTestCase {

	private ForumStatisticsActivity openStatistics() throws Exception {
		openForum();
		tapRow(main, R.id.card_forum, "Statistics");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
				.setup().get();
		await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void signsInWithStoredCredentialsAndShowsTheCountsThenRefreshes() throws Exception {
		storeCredentials("anna", "letmein");
		ForumStatisticsActivity activity = openStatistics();
		// Stored credentials lead to a sign-in before the counts load, which leaves a session
		// token in module 3's session.
		assertNotNull(app.forumStore.getSession(3).sessionToken);
		assertEquals(Arrays.asList("Statistics", "Threads=2", "Posts=3", "Members=2", "Active members=2", "Online=1"),
				card(activity, R.id.card_statistics_stats));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

		// A tapped row toasts its full value.
		tapRow(activity, R.id.card_statistics_stats, "Posts");
		assertEquals("3", ShadowToast.getTextOfLatestToast());

		// A member added directly on the server only shows after the fragment's refresh item
		// reloads the counts.
		app.forumStore.signUp("bob", "pw");
		activity.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		await(() -> card(activity, R.id.card_statistics_stats).contains("Members=3"));
	}

	@Test
	public void failureToastsTheServersMessageAndShowsTheEmptyView() throws Exception {
		// The restricted flag makes the server refuse statistics to guests, so the card is hidden
		// and the empty view is shown.
		server.config.put("restricted", "1");
		ForumStatisticsActivity activity = openStatistics();
		assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
	}

	@Test
	public void noValuesShowTheEmptyViewAndLongValuesAreShortened() throws Exception {
		// A separate server on a free port answers statistics requests with the body held in
		// answer, which can change between loads; every other path gets a failure.
		HttpServer forum = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] answer = { "{\"success\":true,\"data\":{}}" };
		forum.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("statistics") ? answer[0]
					: "{\"success\":false,\"message\":\"no\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		forum.start();
		try {
			// Module 3's address is pointed at this server, replacing the one ForumTestCase set.
			app.dataManager.getModule(3).address = "http://127.0.0.1:" + forum.getAddress().getPort() + "/";
			ForumStatisticsActivity activity = openStatistics();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());

			// Only fields present in the data get rows: the huge post count is grouped and cut
			// after 19 characters with an ellipsis, while 1234 is shown in full as 1,234.
			answer[0] = "{\"success\":true,\"data\":{\"totalPosts\":1234567890123456789,\"guestOnline\":1234}}";
			activity.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
			await(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
			assertEquals(Arrays.asList("Statistics", "Posts=1,234,567,890,123,4...", "Guests online=1,234"),
					card(activity, R.id.card_statistics_stats));
		} finally {
			forum.stop(0);
		}
	}
}

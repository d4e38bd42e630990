/*
 * Drives the forum module's account card through MainActivity against the test forum server that
 * ForumTestCase starts for each test. Each test opens the forum, reads the account and forum cards
 * as label=value lists, and goes through sign-in or sign-up screens with submit, which hands a
 * finished screen's result back to MainActivity. The checks cover the signed-out and signed-in
 * rows, the credentials stored for module 3's session, a refused sign-in, sign up, and config
 * flags that hide rows and search.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The account cards, sign in, sign up and sign out, through MainActivity. */
public class ForumAccountTest extends ForumTestCase {

	/** Taps the row, fills the screen it opens for a result and submits; the screen is returned. */
	private Activity submit(String row, Class<? extends Activity> screen, int requestCode, String user,
			String password) throws Exception {
		// The row starts its screen for a result, so the intent and request code are read from
		// MainActivity's shadow.
		tapRow(main, R.id.card_account, row);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
		assertEquals(requestCode, opened.requestCode);
		final Activity activity = Robolectric.buildActivity(screen, opened.intent).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.submit).performClick();
		// A submit either finishes the screen or leaves it open with a toast; waiting for either
		// lets both outcomes share this helper.
		await(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// Only a finished screen has a result; its code goes back to MainActivity with no data
		// intent, while a refused screen stays open for the caller to check.
		if (activity.isFinishing())
			shadowOf(main).receiveResult(opened.intent, shadowOf(activity).getResultCode(), null);
		return activity;
	}

	@Test
	public void signInShowsTheUserAndSignOutReturnsToSignedOutCards() throws Exception {
		openForum();
		assertEquals(Arrays.asList("Account", "Sign in=", "Sign up="), card(main, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People=", "Statistics="), card(main, R.id.card_forum));
		assertNotNull(((ImageView) main.findViewById(R.id.card_header_ico)).getDrawable());
		await(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);

		// The sign-in screen must be started with request code 3; sign up uses 7.
		submit("Sign in", ForumSignInActivity.class, 3, "admin", "secret");
		await(() -> card(main, R.id.card_account).get(0).equals("admin"));
		assertEquals(Arrays.asList("admin", "Messages=", "Conversations=", "Profile=", "Sign out="),
				card(main, R.id.card_account));
		assertEquals("admin", app.forumCredentials.getUserName(app.forumStore.getSession(3)));
		assertTrue(menu().findItem(R.id.menu_search).isVisible());
		final ImageView avatar = (ImageView) main.findViewById(R.id.card_header_ico);
		// The header icon is only accepted once its drawable is 48 pixels wide, so the wait lasts
		// until the avatar has loaded, not merely until any drawable is set.
		await(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 48);

		tapRow(main, R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> card(main, R.id.card_account).get(1).equals("Sign in="));
		// Confirming sign out clears both stored credentials of module 3's session, and the
		// statistics then report nobody online.
		assertNull(app.forumCredentials.getUserName(app.forumStore.getSession(3)));
		assertNull(app.forumCredentials.getPassword(app.forumStore.getSession(3)));
		assertEquals(Long.valueOf(0), app.forumStore.getStatistics(3).data.totalOnline);
	}

	@Test
	public void refusedSignInShowsTheServersMessage() throws Exception {
		openForum();
		Activity signIn = submit("Sign in", ForumSignInActivity.class, 3, "admin", "wrong");
		assertFalse(signIn.isFinishing());
		// The toast carries the server's refusal message, and no user name is stored.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(app.forumCredentials.getUserName(app.forumStore.getSession(3)));
	}

	@Test
	public void signUpMakesAMemberAndSignsIn() throws Exception {
		openForum();
		submit("Sign up", ForumSignUpActivity.class, 7, "bob", "pw");
		await(() -> card(main, R.id.card_account).get(0).equals("bob"));
		assertEquals("pw", app.forumCredentials.getPassword(app.forumStore.getSession(3)));
		// The server starts with two members, so signing up bob makes three.
		assertEquals(Long.valueOf(3), app.forumStore.getStatistics(3).data.totalMembers);
	}

	@Test
	public void configHidesSignUpPeopleAndSearch() throws Exception {
		// With these flags off, the signed-out cards lose Sign up, People and search; after sign
		// in People returns, while Messages stays hidden.
		server.config.put("signUpAllowed", "0");
		server.config.put("guestPeopleAccess", "0");
		server.config.put("guestSearch", "0");
		server.config.put("messages", "0");
		openForum();
		assertEquals(Arrays.asList("Account", "Sign in="), card(main, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics="), card(main, R.id.card_forum));
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
		submit("Sign in", ForumSignInActivity.class, 3, "anna", "letmein");
		await(() -> card(main, R.id.card_account).get(0).equals("anna"));
		assertEquals(Arrays.asList("anna", "Conversations=", "Profile=", "Sign out="), card(main, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People=", "Statistics="), card(main, R.id.card_forum));
	}
}

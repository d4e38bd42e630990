package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The forum module (id 3) pointed at a fresh stand-in forum server, and helpers to drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {

	protected ForumServer server;
	protected ApplicationContext app;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = new ForumServer(0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.dataManager.getModule(3).address = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the forum module's credentials, as a sign-in does. */
	protected void storeCredentials(String userName, String password) {
		app.forumCredentials.setUserName(app.forumStore.getSession(3), userName);
		app.forumCredentials.setPassword(app.forumStore.getSession(3), password);
	}

	/** Starts the app and opens the forum module, waiting for its cards. */
	protected void openForum() throws Exception {
		main = Robolectric.setupActivity(MainActivity.class);
		shadowOf((ListView) main.findViewById(R.id.modules)).performItemClick(2);
		await(() -> main.findViewById(R.id.card_account) != null && main.findViewById(R.id.card_account).isShown());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The header title, then each row's label and value. */
	protected static List<String> card(Activity activity, int cardId) {
		CardViewNative card = (CardViewNative) activity.findViewById(cardId);
		List<String> texts = new ArrayList<String>();
		texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++)
			texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + "="
					+ ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
		return texts;
	}

	protected static void tapRow(Activity activity, int cardId, String label) {
		CardViewNative card = (CardViewNative) activity.findViewById(cardId);
		for (int i = 1; i < card.getChildCount(); i++)
			if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label))
				card.getChildAt(i).performClick();
	}

	/** The account fragment's options menu, as the host builds it. */
	protected Menu menu() {
		MenuBuilder menu = new MenuBuilder(main);
		main.getSupportFragmentManager().findFragmentById(R.id.container).onCreateOptionsMenu(menu, main.getMenuInflater());
		return menu;
	}

	/** Starts the screen that the app last opened with startActivity, and waits for its list. */
	protected <T extends Activity> T openedList(Class<T> type) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		final T activity = Robolectric.buildActivity(type, intent).setup().get();
		await(() -> ((ListView) activity.findViewById(R.id.list)).getAdapter() != null);
		return activity;
	}

	/** A list screen's rows, each label=value. */
	protected static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "="
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}
}

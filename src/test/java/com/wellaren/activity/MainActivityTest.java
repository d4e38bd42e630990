/*
 * Starts MainActivity and checks that its module list has three entries. Tapping each one must
 * hide the list and show a WebViewFragment or a ForumAccountFragment in the container, and back
 * must remove the fragment and show the list again. Each fragment's module id is checked against
 * the position that opened it.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, and the README's start command: the module list, each module's screen, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsModulesAndShowsEachOne() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.modules);
		assertEquals(3, list.getCount());
		long[] forumOrWeb = { 0, 0, 0 };
		for (int position = 0; position < list.getCount(); position++) {
			System.out.println("module " + position + ": " + list.getItemAtPosition(position));
			shadowOf(list).performItemClick(position);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
			System.out.println("  opens " + shown.getClass().getSimpleName() + " " + shown.getArguments());
			assertEquals(View.GONE, list.getVisibility());
			// Web fragments record their id as positive and forum fragments as negative, so one
			// array holds both kind and id: positions 0 and 1 expect web modules 1 and 2, and
			// position 2 expects forum module 3 as -3.
			forumOrWeb[position] = shown instanceof WebViewFragment ? shown.getArguments().getLong("ModuleId")
					: -shown.getArguments().getLong("ARG_MODULE_ID");
			assertTrue(shown instanceof WebViewFragment || shown instanceof ForumAccountFragment);
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
			assertEquals(View.VISIBLE, list.getVisibility());
		}
		assertEquals(1, forumOrWeb[0]);
		assertEquals(2, forumOrWeb[1]);
		assertEquals(-3, forumOrWeb[2]);
	}
}

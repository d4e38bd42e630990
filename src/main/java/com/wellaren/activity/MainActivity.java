/*
 * Shows the module list from the application's metadata. A tap swaps a forum account fragment or a
 * web view fragment into the container and pushes it on the back stack. A back-stack listener
 * hides the list while any fragment is stacked and shows it again when the stack is empty, so back
 * or the up button returns to the list. Sign-in, sign-up and sign-out outcomes reach the visible
 * fragment as a made-up result with request code 111, and the options menu is rebuilt after each.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebViewFragment;

/**
 * Lists the app's modules; a tap shows the module's screen, and back returns to the list.
 */
public final class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final ListView moduleList = (ListView) findViewById(R.id.modules);
		// The adapter shows each Module through its toString, which returns the module's title.
		moduleList.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1,
				((ApplicationContext) getApplicationContext()).metadata.modules));
		moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showModule((Module) parent.getItemAtPosition(position));
			}
		});
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentManager.OnBackStackChangedListener listVisibility = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Zero entries means no module screen is open, so the list shows. One or more
				// entries hides the list behind the container.
				moduleList.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		};
		fragmentManager.addOnBackStackChangedListener(listVisibility);
		// a recreated activity gets its back stack back without a change
		listVisibility.onBackStackChanged();
	}

	private void showModule(Module module) {
		Fragment fragment;
		Bundle arguments = new Bundle();
		// Only type "Forum" gets the account fragment; every other type, including an unknown one,
		// gets the web view. The two fragments read the module id under different argument keys,
		// so each key must match the fragment it is paired with.
		if ("Forum".equals(module.type)) {
			fragment = new ForumAccountFragment();
			arguments.putLong("ARG_MODULE_ID", module.id);
		} else {
			fragment = new WebViewFragment();
			arguments.putLong("ModuleId", module.id);
		}
		fragment.setArguments(arguments);
		// Because of replace plus addToBackStack(null), back pops this module screen and the
		// listener above shows the list again.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button acts like back and pops the module fragment.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Sign-in (3) and sign-up (7) results reload the forum's account cards and menu. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
			reloadAccount();
	}

	/**
	 * Sign-out reloads the account cards and the menu the same way a successful sign-in or sign-up
	 * does.
	 */
	public void onForumSignedOut() {
		reloadAccount();
	}

	/** The account fragment reloads its cards on request code 111. */
	private void reloadAccount() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// With no fragment in the container, the list is showing and only the menu is invalidated.
		if (fragment != null)
			fragment.onActivityResult(111, RESULT_OK, null);
		supportInvalidateOptionsMenu();
	}
}

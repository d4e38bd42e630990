/*
 * Base list screen for forum modules. onCreate reads the module id, then a background task calls
 * the subclass's load() and passes the result to show() when it finishes. show turns each
 * LabelValue into a two-line row, or toasts the server's message when the call failed. An
 * exception in load is logged and treated as a null result, which leaves only the empty view.
 * Subclasses only choose the path and keys.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.LabelValue;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.result.ForumResult;
import com.wellaren.util.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A forum module's (ARG_MODULE_ID) list screen: loads its rows in the background and shows them,
 * or the empty view and the server's message.
 */
public abstract class ForumListActivity extends AppCompatActivity {

	protected ApplicationContext appContext;

	protected long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_list);
		appContext = (ApplicationContext) getApplicationContext();
		// A missing extra gives module id 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					return load();
				} catch (Exception e) {
					ErrorLogger.log(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The cast holds because doInBackground returns only what load returns, or null.
				show((ForumResult<List<LabelValue>>) result);
			}
		}.execute();
	}

	protected abstract ForumResult<List<LabelValue>> load() throws Exception;

	private void show(ForumResult<List<LabelValue>> result) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A failed result with no message, or a null result from an exception, shows just the
		// empty view with no toast.
		if (result != null && result.success) {
			for (LabelValue item : result.data) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("label", item.label);
				row.put("value", item.value);
				rows.add(row);
			}
		} else if (result != null && result.message != null) {
			Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
		}
		ListView list = (ListView) findViewById(R.id.list);
		// The keys "label" and "value" feed the two text lines of the stock two-line row layout.
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "label", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setEmptyView(findViewById(R.id.empty));
	}
}

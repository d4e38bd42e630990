/*
 * The ARG_SEARCH_QUERY extra is URL-encoded as UTF-8 into the "search?q=" path, and each match
 * shows its title over its text.
 */
package com.wellaren.activity.forum;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.net.URLEncoder;
import java.util.List;

/**
 * The forum's posts that match ARG_SEARCH_QUERY: thread title and text.
 */
public final class ForumSearchActivity extends ForumListActivity {

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId,
				"search?q=" + URLEncoder.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"), "UTF-8"), "title", "text");
	}
}

/*
 * Asks for the module's "messages" path, with each item's "from" on the first line and its "text"
 * on the second.
 */
package com.wellaren.activity.forum;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.util.List;

/**
 * The signed-in user's messages: sender and text.
 */
public final class ForumMessageActivity extends ForumListActivity {

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId, "messages", "from", "text");
	}
}

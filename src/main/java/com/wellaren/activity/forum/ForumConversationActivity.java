/*
 * Asks the forum store for the module's "conversations" path, using each item's title as the label
 * and its members as the value.
 */
package com.wellaren.activity.forum;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.util.List;

/**
 * The signed-in user's conversations: title and members.
 */
public final class ForumConversationActivity extends ForumListActivity {

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId, "conversations", "title", "members");
	}
}

/*
 * Asks for the module's "members" path, with each member's userName over its posts count.
 */
package com.wellaren.activity.forum;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.util.List;

/**
 * The forum's members and their post counts.
 */
public final class ForumPeopleActivity extends ForumListActivity {

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId, "members", "userName", "posts");
	}
}

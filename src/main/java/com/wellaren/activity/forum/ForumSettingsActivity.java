/*
 * Asks for the module's "config" path with no keys, so each field of the returned object becomes a
 * name and value row.
 */
package com.wellaren.activity.forum;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.util.List;

/**
 * The forum's settings: its config flags.
 */
public final class ForumSettingsActivity extends ForumListActivity {

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId, "config", null, null);
	}
}

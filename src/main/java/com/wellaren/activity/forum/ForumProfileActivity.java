/*
 * The title comes from the ARG_USER_NAME extra. Rows come from "profile?id=" with the ARG_USER_ID
 * extra appended, and no keys are passed. Without keys only an object answer works, and each of
 * its fields becomes a row.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.entity.LabelValue;
import com.wellaren.manager.result.ForumResult;

import java.util.List;

/**
 * A member's profile (ARG_USER_NAME, ARG_USER_ID).
 */
public final class ForumProfileActivity extends ForumListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected ForumResult<List<LabelValue>> load() throws Exception {
		return appContext.forumStore.getRows(moduleId, "profile?id=" + getIntent().getStringExtra("ARG_USER_ID"), null, null);
	}
}

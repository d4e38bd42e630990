package com.wellaren.activity.forum;

import com.wellaren.manager.result.ForumResult;

/**
 * Signs up to a forum module as a new member, then as sign-in does.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {

	@Override
	protected ForumResult<Object> submit(String userName, String password) throws Exception {
		return appContext.forumStore.signUp(userName, password);
	}
}

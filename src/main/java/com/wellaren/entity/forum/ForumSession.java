/*
 * Per-module forum state that ForumStore fills: the config from loadConfig, the user from loadUser
 * and the token from sign-in. Each capability check is true only when the config is loaded and its
 * flag is exactly "1", so before loadConfig every check is false. Signed-in status depends on the
 * user, not on the token.
 */
package com.wellaren.entity.forum;

/**
 * One forum module's session: its config, its signed-in user and the session token.
 */
public final class ForumSession {

	public long moduleId;

	public User user;

	public Config config;

	public String sessionToken;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canGuestSearch() {
		return config != null && "1".equals(config.guestSearch);
	}

	public boolean supportsMessages() {
		return config != null && "1".equals(config.messages);
	}

	public boolean supportsConversations() {
		return config != null && "1".equals(config.conversations);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}

	public static final class User {

		public String userName;

		public String userId;

		public String avatarUrl;
	}

	/**
	 * The forum's flags, each "1" when on.
	 */
	public static final class Config {

		public String signUpAllowed;

		public String guestPeopleAccess;

		public String guestSearch;

		public String messages;

		public String conversations;

		public String restricted;
	}
}

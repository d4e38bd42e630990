package com.wellaren.entity.forum;

/**
 * A forum's counts; each is null when the server did not send it.
 */
public final class ForumStatistics {

	public Long totalThreads;

	public Long totalPosts;

	public Long totalMembers;

	public Long activeMembers;

	public Long totalOnline;

	public Long guestOnline;
}

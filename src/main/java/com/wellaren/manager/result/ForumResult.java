package com.wellaren.manager.result;

/**
 * A forum server's answer: whether it succeeded, its message and its data.
 */
public final class ForumResult<T> {

	public boolean success;

	public String message;

	public T data;
}

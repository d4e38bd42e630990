package com.wellaren.data;

/**
 * One module of the app: a web page ("Web") or a forum ("Forum") at its address.
 */
public final class Module {

	public long id;

	public String guid;

	public String title;

	public String type;

	public String address;

	public Web web;

	public String getGuid() {
		return guid;
	}

	@Override
	public String toString() {
		return title;
	}
}

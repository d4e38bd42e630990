/*
 * Parses the bundled data.json once, in the constructor, into the Metadata it exposes: the theme's
 * two colours and one Module per entry of the modules array. Lookups by id then scan that list. An
 * unreadable file or a missing required field aborts construction.
 */
package com.wellaren.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * Reads the app's data file (assets/data.json) and finds its modules.
 */
public final class DataManager {

	public final Metadata metadata = new Metadata();

	public DataManager(Context context) {
		try {
			// The \\A delimiter makes next() return the whole stream as a single token.
			JSONObject json = new JSONObject(new Scanner(context.getAssets().open("data.json"), "UTF-8")
					.useDelimiter("\\A").next());
			metadata.theme.PrimaryBgColor = json.getJSONObject("theme").getString("PrimaryBgColor");
			metadata.theme.ActionBarBgColor = json.getJSONObject("theme").getString("ActionBarBgColor");
			JSONArray modules = json.getJSONArray("modules");
			for (int i = 0; i < modules.length(); i++) {
				JSONObject item = modules.getJSONObject(i);
				Module module = new Module();
				module.id = item.getLong("id");
				module.guid = item.getString("guid");
				module.title = item.getString("title");
				module.type = item.getString("type");
				// address and web are optional, while the other module fields are required, so a
				// missing one throws.
				module.address = item.optString("address", null);
				JSONObject web = item.optJSONObject("web");
				if (web != null)
					module.web = new Web(web.getString("type"), web.getString("data"));
				metadata.modules.add(module);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the data file", e);
		}
	}

	/**
	 * A linear scan that returns the first module with the id, or null when none matches.
	 */
	public Module getModule(long moduleId) {
		for (Module module : metadata.modules)
			if (module.id == moduleId)
				return module;
		return null;
	}

	public Web getWeb(long moduleId) {
		// The id must exist; an unknown id makes getModule return null and this line throw
		// NullPointerException.
		return getModule(moduleId).web;
	}
}

package com.wellaren.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data file: its theme and modules.
 */
public final class Metadata {

	public Theme theme = new Theme();

	public List<Module> modules = new ArrayList<Module>();
}

package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * Base of the app's module screens.
 */
public class AppFragment extends Fragment {
}

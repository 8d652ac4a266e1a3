package com.quararex.sdw.woa.recommend.util;

import com.quararex.sdw.woa.recommend.model.RecommendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data shared by the recommended-apps screens.
 */
public final class AppCache {

	/** Loaded app lists, keyed by the app id they were fetched for. */
	public static Map<String, ArrayList<RecommendItem>> softListCache = new HashMap<String, ArrayList<RecommendItem>>();

	/** Text colour of the download and update buttons. */
	public static int normalTextColor = 0xFFFFFFFF;

	/** Text colour of the installed button. */
	public static int installedTextColor = 0xFF555555;
}

package com.rennenia.applib.recom;

import java.util.HashMap;

/**
 * An app in the ranking.
 * Holds the app id and its map of concepts.
 */
public class AppRank {
	//the app id
	int appId;
	//the concepts it relates to
	HashMap concepts;
	//the ranking score
	float score;

	/**
	 * Creates the rank of an app
	 * from its id.
	 * @param id
	 */
	public AppRank(int id) {
		appId = id;
		// Maps phrase to Float relevance; RecomUpdater casts the values to Float.
		concepts = new HashMap();
	}
	
}

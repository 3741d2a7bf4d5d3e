package com.rennenia.applib.recom;

import java.util.HashMap;

/**
 * Reprezentacja obiektu programu.
 * Zawiera w sobie id programu oraz konceptualną mapę pojęć.
 */
public class AppRank {
	//identyfikator apki
	int appId;
	//mapa pojęć, do których się odnosi
	HashMap concepts;
	//wartość rankingowa
	float score;

	/**
	 * Konstruktor klasy AppRank
	 * Tworzy z identyfikatora programu.
	 * @param id
	 */
	public AppRank(int id) {
		appId = id;
		// Maps phrase to Float relevance; RecomUpdater casts the values to Float.
		concepts = new HashMap();
	}
	
}

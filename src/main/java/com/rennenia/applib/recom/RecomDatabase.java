package com.rennenia.applib.recom;

import db.RecomDbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The database that stores the concepts.
 */
public abstract class RecomDatabase {

	/**
	 * Loads the ranking of the apps stored in the database.
	 * 
	 * @param context
	 * @return
	 */
	public static List loadAppRanks(Context context) 
	{
		RecomDbHelper helper = new RecomDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		List ranks = new LinkedList();
		
		Cursor c = db.rawQuery("SELECT AppId FROM ExaAppPackages;", null);

		while (c.moveToNext()) 
		{
			AppRank r = new AppRank(c.getInt(0));
			
			// Runs one query per app row, so loading costs N+1 queries.
			Cursor concepts = db.rawQuery("SELECT Phrase, Relevance FROM ExaAppConcepts WHERE AppId=" + r.appId, null);
			while (concepts.moveToNext()) 
			{
				r.concepts.put(concepts.getString(0), concepts.getFloat(1));
			}
			concepts.close();
			
			ranks.add(r);
		}
		
		c.close();
		helper.close();
		
		return ranks;
	}

	/**
	 * Gets the highest app id in the database.
	 * 
	 * @param context
	 * @return
	 */
	public static int getMaxAppId(Context context) 
	{
		RecomDbHelper helper = new RecomDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
	
		Cursor c = db.rawQuery("SELECT MAX(AppId) FROM ExaAppPackages;", null);
		// MAX over an empty table still returns one row holding NULL, which getInt reads as 0.
		c.moveToFirst();
		
		int maxId = 0;
		if (c.getCount() > 0) 
		{
			maxId = c.getInt(0);
		}
		
		c.close();
		helper.close();
		db.close();
		return maxId;
	}

	/**
	 * Gets the package name of the app with the given id.
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getAppPackage(Context context, int id) 
	{
		RecomDbHelper helper = new RecomDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.rawQuery("SELECT AppPackage FROM ExaAppPackages WHERE AppId=" + id + ";", null);
		// Expects the id to exist; with no matching row getString throws.
		c.moveToFirst();
		
		String name = c.getString(0);
		
		c.close();
		helper.close();
		
		return name;
	}

	/**
	 * Returns the concept map of the given packages' rows in the database.
	 * 
	 * @param context
	 * @param packages
	 * @return
	 */
	public static HashMap getUserConceptScores(Context context, List packages) 
	{
		RecomDbHelper helper = new RecomDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		HashMap concepts = new HashMap();
		Iterator it = packages.iterator();
		
		while (it.hasNext()) 
		{
			Cursor c = db.rawQuery("SELECT Phrase, Relevance FROM UserConcepts WHERE AppPackage=?", new String[] { (String)it.next() });
			
			while (c.moveToNext()) 
			{
				// Sums relevance across packages, so a phrase shared by two root apps gets the
				// total of their values.
				Float rel = (Float)concepts.get(c.getString(0));
				
				if (rel == null) 
				{
					rel = c.getFloat(1);
				}
				else 
				{
					rel += c.getFloat(1);				
				}
				
				concepts.put(c.getString(0), rel);
			}
			
			c.close();
		}
		
		helper.close();
	
		return concepts;
	}

	/**
	 * Inserts a set of rows into a table.
	 * 
	 * @param context
	 * @param values
	 */
	public static void insertRows(Context context, String table, ContentValues[] values) 
	{
		if (values != null) 
		{
			RecomDbHelper helper = new RecomDbHelper(context);
			
			SQLiteDatabase db = helper.getWritableDatabase();
			
			for (ContentValues val : values) 
			{
				// Inserts are done one by one with no transaction; the return value of each insert
				// is ignored.
				db.insert(table, null, val);
			}
			
			helper.close();
		}	
	}

	/**
	 * Gets the package names for which user concepts are stored.
	 * 
	 * @param context
	 * @return
	 */
	public static List getUserPackages(Context context) 
	{
		RecomDbHelper helper = new RecomDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
	
		// GROUP BY gives each package once.
		Cursor c = db.rawQuery("SELECT AppPackage FROM UserConcepts GROUP BY AppPackage", null);
		List packages = new LinkedList();
		
		while (c.moveToNext()) 
		{
			packages.add(c.getString(0));
		}
		
		c.close();
		helper.close();
		
		return packages;
	}
}

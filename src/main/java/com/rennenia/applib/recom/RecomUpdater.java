package com.rennenia.applib.recom;

import app.config.DeviceUtils;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HttpPoster;
import util.StringUtils;

/**
 * Intent service that downloads updates of the recommendation system.
 */
public class RecomUpdater extends IntentService {

	/**
	 * Created on first use by getPrefs(); every other method reads preferences through getPrefs().
	 */
	private SharedPreferences prefs;
	
	public RecomUpdater() {
		super("RecomUpdater Service");
	}
	
	/**
	 * Fetches the concepts of an installed app from the server.
	 * 
	 * @param packageName	package name of the installed app
	 * @return	false when the server answered "no_req", true otherwise
	 */
	private boolean fetchConcepts(String packageName) 
	{
		JSONObject reply;
		HttpPoster post = new HttpPoster();

		//sends the request to the server
		reply = post.postForJson(DeviceUtils.getServiceUrl("recom_concepts_url", "https://api.example/recom/get_concepts.php"), new String[] { "Package" }, new String[] { packageName + "" });
		
		//if the server answered
		if (reply != null) 
		{
			// A "no_req" reply makes this method return false, which in turn makes
			// fetchConceptsForAll report failure, so no recommendations get generated on this run.
			if (reply.has("no_req") == true) 
			{
				return false;
			}
			
			if (reply.has("con") == true) 
			{
				try 
				{
					JSONArray array = reply.getJSONArray("con");
					
					ContentValues[] appsContent = new ContentValues[array.length()];
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						appsContent[i] = new ContentValues(3);
						appsContent[i].put("AppPackage", packageName);
						appsContent[i].put("Phrase", obj.getString("Phrase"));
						// Relevance comes as a string and is parsed here; a non-numeric value
						// throws NumberFormatException, which the JSONException handler below does
						// not catch.
						appsContent[i].put("Relevance", Float.parseFloat(obj.getString("Relevance")));
					}
					
					// Rows are inserted only after the whole array parses, so a JSON error partway
					// through stores none of this package's concepts.
					RecomDatabase.insertRows(this, "UserConcepts", appsContent);
					
				} 
				catch (JSONException e) 
				{
					Log.d("Exception ex", "exce: " + e.getMessage());
				}
			}
		}
		
		// A null reply (no answer from the server) still counts as success.
		return true;
	}
	
	/**
	 * Gets the installed apps from the system, newest first.
	 * @return
	 */
	private List getRecentUserPackages() 
	{
		PackageManager pm = getPackageManager();
		
		List<ApplicationInfo> packages = DeviceUtils.getInstalledApplications(this, PackageManager.GET_META_DATA);
		List<InstalledApp> recentlyInstalled = new LinkedList<InstalledApp>();
		
		for (ApplicationInfo app : packages) 
		{
			// Keeps only user-installed apps; system apps and updated system apps are both
			// skipped.
			if (((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) 
			{
				try 
				{
					recentlyInstalled.add (new InstalledApp(app.packageName, pm.getPackageInfo(app.packageName, 0).firstInstallTime));
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
				}
			}
		}
		
		// Sorts newest first, so index 0 is the most recently installed app.
		Collections.sort(recentlyInstalled, new InstallTimeComparator());
		LinkedList<String> packagesList = new LinkedList<String>();
		
		for (InstalledApp app : recentlyInstalled) 
		{
			packagesList.add(app.packageName); 
		}

		// With more than 30 apps, the last 11 are dropped. For example, 40 apps gives subList(0,
		// 29), the newest 29. The result is a view over packagesList.
		if (packagesList.size() > 30) 
		{
			return packagesList.subList(0, packagesList.size() - 11);
		}
		else
		{
			return packagesList;
		}
	}
	
	/**
	 * Picks apps from the user's apps.
	 * @param packages 
	 * 		The apps to pick from
	 * @param methodNumber 
	 * 		Method number, which sets how many apps are picked and which
	 * @return The picked apps
	 */
	private List selectPackages(List packages, int methodNumber) 
	{ 
		//fits the method to the number of available apps
		if (methodNumber > 0 && packages.size() < 5) 
		{
			methodNumber = 0;
		}
		else if (methodNumber > 0 && packages.size() < 10) 
		{
			if (methodNumber < 4) 
			{
				methodNumber += 6;
			}
			else if (methodNumber < 7)
			{
				methodNumber += 3;
			}
		}
		else if (methodNumber > 0 && packages.size() < 15) 
		{
			if (methodNumber < 4) 
			{
				methodNumber += 3;
			}
		}
		
		return selectByMethod(packages, methodNumber);
	}

	/**
	 * Returns the app's preferences.
	 * @return
	 */
	private SharedPreferences getPrefs() 
	{
		if (prefs == null) 
		{
			prefs = DeviceUtils.getPreferences(this);
		}
		return prefs;
	}

	/**
	 * Picks apps from the installed apps.
	 * @param packages
	 * 		The apps to pick from
	 * @param methodNumber
	 * 		Method number, which sets how many apps to pick and how
	 * @return The picked apps
	 */
	private List selectByMethod(List packages, int methodNumber) 
	{
		// Works on a copy, so removing random picks never changes the caller's list.
		List ret = new LinkedList(); 
		List list = new LinkedList(packages);
		// Each case needs the list to hold at least its count (15, 10 or 5), or subList/nextInt
		// throws. selectPackages only partly guarantees this; for example, methods 4 to 6 are left
		// unchanged with 5 to 9 apps.
		Random rand;
		switch (methodNumber) 
		{
			//last 15
			case 1:
				return list.subList(list.size() - 15, list.size());
				
			//15 random
			case 2:
				rand = new Random();
				for (int i = 0; i < 15; i++)
				{
					ret.add(list.remove(rand.nextInt(list.size())));	
				}
				return ret;
				
			//first 15
			case 3:
				return list.subList(0, 15);
				
			//last 10
			case 4:
				return list.subList(list.size() - 10, list.size());
				
			//10 random
			case 5:
				rand = new Random();
				for (int i = 0; i < 10; i++)
				{
					ret.add(list.remove(rand.nextInt(list.size())));	
				}
				return ret;
				
			//first 10
			case 6:
				return list.subList(0, 10);
				
			//last 5
			case 7:
				return list.subList(list.size() - 5, list.size());
				
			//5 random
			case 8:
				rand = new Random();
				for (int i = 0; i < 5; i++)
				{
					ret.add(list.remove(rand.nextInt(list.size())));	
				}
				return ret;
				
			//first 5
			case 9:
				return list.subList(0, 5);
		}
		
		// Reached for method 0, which selectPackages produces when there are fewer than 5 apps;
		// the caller treats null as "skip".
		return null;
		
	}

	/**
	 * Saves the recommendations in the preferences.
	 * @param methodNumber
	 * 			The method that generated the recommendations
	 * @param appIds
	 * 			The recommendations to save
	 */
	private void saveRecommendations(int methodNumber, List appIds) 
	{
		// An empty list leaves the previously saved recommendations untouched.
		if (appIds.size() > 0) 
		{
			Iterator it = appIds.iterator();
			String encoded = "";
			while (it.hasNext()) 
			{
				// The encoded ids are joined with no separator.
				encoded += StringUtils.encode(((AppRank)it.next()).appId);
			}
			
			getPrefs().edit().putString("APPSFORYOULIST", encoded).commit();
			getPrefs().edit().putInt("APPSFORYOUMETHOD", methodNumber).commit();
		}
	}

	/**
	 * Updates the local app database with data from the server.
	 */
	private void updateExaDatabase() {
		
		try {
			JSONObject reply;
			
			//sends the id of the last stored app
			String lastId = "" + RecomDatabase.getMaxAppId(this);
			HttpPoster post = new HttpPoster();
			reply = post.postForJson(DeviceUtils.getServiceUrl("recom_update_url", "https://api.example/recom/update_exa_db.php"), new String[] { "last_id" }, new String[] { lastId });
			
			//checks whether it holds concepts
			if (reply != null && reply.has("con") == true) 
			{
				JSONArray array = reply.getJSONArray("con");
				
				HashMap<String, ContentValues> packagesMap = new HashMap<String, ContentValues>();
				
				ContentValues[] appsContent = new ContentValues[array.length()];
				
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject obj = array.getJSONObject(i);
					
					// One package row per AppId, even though the reply repeats the AppId once per
					// concept.
					if (packagesMap.containsKey(obj.getString("AppId")) == false) 
					{
						ContentValues app = new ContentValues(2);
						app.put("AppId", obj.getString("AppId"));
						app.put("AppPackage", obj.getString("AppPackage"));
						packagesMap.put(obj.getString("AppId"), app);
					}
					
					appsContent[i] = new ContentValues(2);
					appsContent[i].put("AppId", obj.getString("AppId"));
					appsContent[i].put("Phrase", obj.getString("Phrase"));
					appsContent[i].put("Relevance", Float.parseFloat(obj.getString("Relevance")));
					
				}
				
				ContentValues[] packagesTab = new ContentValues[packagesMap.size()];
				packagesMap.values().toArray(packagesTab);
				
				// Packages are inserted before concepts; both are skipped if any element fails to
				// parse.
				RecomDatabase.insertRows(this, "ExaAppPackages", packagesTab);
				RecomDatabase.insertRows(this, "ExaAppConcepts", appsContent);
			}
		} 
		catch (JSONException e) 
		{
		}

	}

	/**
	 * Fetches the concepts for a list of apps.
	 * @param list	the apps whose concepts are fetched
	 * @return	true on success, false when a fetch failed
	 */
	private boolean fetchConceptsForAll(List list) 
	{
		boolean success = true;
		
		//if the list exists
		if (list != null) 
		{
			List oldPackages = RecomDatabase.getUserPackages(this);
			// Copied so removeAll leaves rootApps intact; the full rootApps list is still used for
			// scoring below.
			List packages = new LinkedList(list);
			//if the old list is not empty
			if (oldPackages.size() > 0) 
			{
				//removes the old list from the new one, so it holds no leftovers
				packages.removeAll(oldPackages);
			}

			Iterator it = packages.iterator();
			
			while (it.hasNext()) 
			{
				//assigns the concepts from the server to the user's apps
				if (fetchConcepts((String)it.next()) == false)
				{
					success = false;
				}
			}
		}
		
		return success;
	}
	
	/**
	 * The main method, run when this service starts.
	 * It picks a method, generates recommendations for the user,
	 * saves them and sends a report.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		long begin = System.currentTimeMillis();
		updateExaDatabase();
		List packages = getRecentUserPackages();

		Random rand = new Random();
		int methodNumber;
		
		//if the method number is already stored in the preferences
		if (getPrefs().contains("method") == true) 
		{
			methodNumber = getPrefs().getInt("method", 0);
		}
		else
		{
			//draws a random recommendation method
			methodNumber = rand.nextInt(10);
		}
		
		getPrefs().edit().putInt("method", methodNumber).commit();
		
		//generates recommendations that fit the user
		if (methodNumber > 0) 
		{
			List rootApps = selectPackages(packages, methodNumber);
			
			//if the app list exists and concepts were fetched for all of them
			if (rootApps != null && fetchConceptsForAll(rootApps)) 
			{
				//ranks the apps by the user's concepts
				HashMap concepts = RecomDatabase.getUserConceptScores(this, rootApps);
				List ranks = RecomDatabase.loadAppRanks(this);
				Iterator it = ranks.iterator();
				
				while (it.hasNext()) 
				{
					AppRank app = (AppRank)it.next();
					// Narrows each app's concepts to those the user also has. This changes
					// app.concepts, and its size is later reported as MatchCnt.
					app.concepts.keySet().retainAll(concepts.keySet());
					if (app.concepts.size() > 0) 
					{
						Iterator keys = app.concepts.keySet().iterator();
						while (keys.hasNext()) 
						{
							Object key = keys.next();
							// The score is a dot product over shared phrases. For example, shared
							// phrases with 0.5×2.0 and 1.0×0.3 give 1.3.
							app.score += ((Float)app.concepts.get(key)) * ((Float)concepts.get(key));
						}
					}
				}
				
				Collections.sort(ranks, new ScoreComparator());			
				// Duration covers everything up to the sort, but not the counting loop after it.
				long duration = System.currentTimeMillis() - begin;
				LinkedList<AppRank> best = new LinkedList<AppRank>();
				it = ranks.iterator();
				int matching = 0;
				int notInstalled = 0;
				float averageRelevance = 0;
				float minRelevance = 0;
				float maxRelevance = 0;
				
				//iterates over the recommendations
				while (it.hasNext()) 
				{
					AppRank next = (AppRank)it.next();
					
					// Only apps with a positive score count. Installed root apps are not added to
					// the list, but they still add to averageRelevance.
					if (next.score > 0) 
					{
						averageRelevance += next.score;
						String packageName = RecomDatabase.getAppPackage(this, next.appId);
		
						//adds to the list
						if (rootApps.contains(packageName) == false) 
						{
							best.add(next);
							matching++;
							if (minRelevance == 0 ||  minRelevance > next.score) 
							{
								minRelevance = next.score;
							}
							if (maxRelevance < next.score) 
							{
								maxRelevance = next.score;
							}
						}
						
						if (packages.contains(packageName) == false) 
						{
							notInstalled++;
						}
					}
				}
				
				// The sum covers every positive score but is divided only by the recommended
				// count; with none recommended the average is 0.
				averageRelevance = best.isEmpty() ? 0 : averageRelevance / best.size();
			
				// send the report and save the recommendations
				saveRecommendations(methodNumber, best);
				ReportTask report = new ReportTask(methodNumber, matching, notInstalled, duration, maxRelevance, averageRelevance, minRelevance, best);
				report.send();
			}
		}
		//draw 10 random apps
		else 
		{
			LinkedList list = new LinkedList();
			List ranks = RecomDatabase.loadAppRanks(this);

			for (int i = 0; i < 10; i++)
			{
				// Needs at least 10 rows in ExaAppPackages, or nextInt/remove throws.
				int random = rand.nextInt(ranks.size());
				list.add(ranks.remove(random));
			}
			
			long duration = System.currentTimeMillis() - begin;
			Iterator it = list.iterator();
			int notInstalled = 0;
			
			while (it.hasNext()) 
			{
				String packageName = RecomDatabase.getAppPackage(this, ((AppRank)it.next()).appId);
				if (packages.contains(packageName) == false) 
				{
					notInstalled++;
				}
			}

			// send the report and save the recommendations
			saveRecommendations(methodNumber, list);

			ReportTask report = new ReportTask(methodNumber, 0, notInstalled, duration, 0, 0, 0, null);
			report.send();
		}
	}

	private class InstalledApp
	{
		String packageName;
		long installTime;
		
		public InstalledApp(String name, long timestamp) 
		{
			packageName = name;
			installTime = timestamp;
		}
		
		
		
	}
	
	/**
	 * Install time comparator, sorts the newest install first.
	 */
	private class InstallTimeComparator implements Comparator
	{

		public int compareByInstallTime(InstalledApp a, InstalledApp b) 
		{
			// Reversed comparison, so later install times sort first.
			if (b.installTime > a.installTime) 
			{
				return 1;
			}
			if (b.installTime < a.installTime) 
			{
				return -1;
			}
			
			return 0;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) 
		{
			return compareByInstallTime((InstalledApp)lhs, (InstalledApp)rhs);
		}
	}
	
	/**
	 * Rank comparator, sorts the list by score, highest first.
	 */
	private class ScoreComparator implements Comparator 
	{
		public int compareByScore(AppRank a, AppRank b) 
		{
			// Reversed comparison, so higher scores sort first.
			if (b.score > a.score) 
			{
				return 1;
			}
			if (b.score < a.score) 
			{
				return -1;
			}
			
			return 0;
		}

		@Override
		public int compare(Object lhs, Object rhs) 
		{
			return compareByScore((AppRank)lhs, (AppRank)rhs);
		}
	}
}

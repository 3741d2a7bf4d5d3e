package com.rennenia.applib.recom;

import app.config.DeviceUtils;
import network.MultipartPoster;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that sends a report on how the app
 * recommendation system worked.
 *
 */
public class ReportTask extends AsyncTask {

	private final String url = DeviceUtils.getServiceUrl("recom_report_url", "https://api.example/mobile/recom_report.php");
	private static String sourceTag = "APPLIB/APPS 4 YOU";
	
	private int method;
	private int matchCount;
	private int notInstalledCount;
	private long duration;
	private float avgRelevance;
	private float maxRelevance;
	private float minRelevance;
	/**
	 * The constructor replaces this with the passed list, which can be null; postReport checks for
	 * null.
	 */
	private LinkedList apps = new LinkedList();
	
	/**
	 * Keeps the figures of one recommendation run
	 * @param methodNumber
	 * 		Number of the method used
	 * @param matching
	 * 		Number of matching apps
	 * @param notInstalled
	 * 		Number of apps not installed
	 * @param duration
	 * 		Time taken to generate the recommendations
	 * @param averageRelevance
	 * 		Average relevance of the apps
	 * @param maxRelevance
	 * 		Highest relevance found
	 * @param minRelevance
	 * 		Lowest relevance found
	 * @param appList
	 * 		The recommended apps
	 */
	public ReportTask(int methodNumber, int matching, int notInstalled,
			long duration, float maxRelevance, float averageRelevance, float minRelevance, LinkedList appList) {
		// The constructor takes max before average, the reverse of the javadoc order; callers pass
		// arguments in the signature order.
		super();
		this.method = methodNumber;
		this.matchCount = matching;
		this.notInstalledCount = notInstalled;
		this.duration = duration;
		this.maxRelevance = maxRelevance;
		this.avgRelevance = averageRelevance;
		this.minRelevance = minRelevance;
		this.apps = appList;
	}
	
	/**
	 * Sends the report that rates how the recommendation system worked
	 * @param params
	 * @return
	 */
	protected Void postReport(Void... params)
	{
		InputStream is = null;
		try 
		{
			JSONObject reportContent = new JSONObject();
			JSONObject report = new JSONObject();
			// This local array shadows the apps field, so the field is read through this.apps.
			JSONArray apps = new JSONArray();
			report.put("Method", method);
			report.put("Matching", matchCount);
			report.put("NotInstalled", notInstalledCount);
			report.put("MinRelev", minRelevance);
			report.put("AvgRelev", avgRelevance);
			report.put("MaxRelev", maxRelevance);
			report.put("Duration", duration);
			
			//if the list holds at least 1 recommendation
			if (this.apps != null && this.apps.size() > 0) 
			{
				Iterator it = this.apps.iterator();
				//iterates over the recommendations
				while (it.hasNext()) 
				{
					AppRank app = (AppRank)it.next();
					JSONObject appObj = new JSONObject();
					appObj.put("AppId", app.appId);
					appObj.put("Rank", app.score);
					appObj.put("MatchCnt", app.concepts.size());
					apps.put(appObj);
				}
				// AppsRanks is left out when there are no recommendations, as on the random path,
				// which passes null.
				report.put("AppsRanks", apps);
			}
			
			//wraps this object in the "package"
			reportContent.put("report", report);
			
			//prepares the request fields
			HashMap<String, String> fields = new HashMap<String, String>();
			// The whole JSON report goes as a single "report" form field.
			fields.put("report", reportContent.toString());
			
			//sends the request
			is = MultipartPoster.post(url, sourceTag, fields);
		
			// Reads the server's answer
			if (is != null)
			{
				// The reply is read to the end but not used; the request is the point.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				
				is.close();
			}

		} 
		catch (JSONException | UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// The reply stream is closed also when reading it failed.
			if (is != null)
			{
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		return null;
	}
	
	
	public void send() 
	{
		// Runs postReport off the main thread through AsyncTask; each instance can only be
		// executed once.
		this.execute();
	}

	@Override
	protected Object doInBackground(Object[] params) 
	{
		return postReport();
	}

}

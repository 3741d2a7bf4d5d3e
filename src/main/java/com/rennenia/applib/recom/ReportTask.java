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
 * Task odpowiedzialny za wysyłanie raportu o działaniu
 * systemu rekomendacji programów.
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
	 * Konstruktor ReportTaska, zapisuje dane z wywołań metod
	 * @param methodNumber
	 * 		Numer stosowanej metody
	 * @param matching
	 * 		Liczba dopasowanych aplikacji
	 * @param notInstalled
	 * 		Liczba nie zainstalowanych aplikacji
	 * @param duration
	 * 		Czas generowania rekomendacji
	 * @param averageRelevance
	 * 		Średnia trafność aplikacji
	 * @param maxRelevance
	 * 		Największa znaleziona trafność aplikacji
	 * @param minRelevance
	 * 		Minimalna znaleziona trafność aplikacji
	 * @param appList
	 * 		Lista rekomendowanych aplikacji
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
	 * Metoda odpowiedzialna za wysyłanie raportu oceniającego działanie systemu rekomendacji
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
			
			//jeżeli lista zawiera co najmniej 1 rekomendację
			if (this.apps != null && this.apps.size() > 0) 
			{
				Iterator it = this.apps.iterator();
				//iteruje po rekomendacjach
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
			
			//wrzuć ten obiekt do "paczki"
			reportContent.put("report", report);
			
			//przygotowanie parametrów zapytania
			HashMap<String, String> params1 = new HashMap<String, String>();
			// The whole JSON report goes as a single "report" form field.
			params1.put("report", reportContent.toString());
			
			//generowanie zapytania
			is = MultipartPoster.post(url, sourceTag, params1);
		
			// Odczytanie odpowiedzi serwera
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

/*
 * Downloads a JSON list of games over HTTP on a background thread, decodes each entry's Base64
 * icon into a bitmap, drops the host app and disabled entries, sorts by sortOrder, and then shows
 * the list in an AppListDialog. One shared instance holds the activity, the loaded list and a
 * loading flag. setActivity calls start, which is throttled by a period and a last-shown time kept
 * in default SharedPreferences. onLoaded records the show time, shows the dialog through the UI
 * thread, and may replace the period with one from the downloaded settings.
 */
package com.lormemex.libaddview;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

public class AppList {

	private Activity mActivity = null;
	
	private OurGames mOurGames = null;
	
	/**
	 * Created lazily in instance(), without any locking.
	 */
	private static AppList mInstance = null;
	
	private int mCurrentIndex = 0;

	public static final String inHouseAddPeriodKey = "inHouseAddPeriodKey";
	public static final String lastInHouseAddTimeKey = "lastInHouseAddTimeKey";
	// The address of the list of games.
	public static final String inHouseAddListUrlKey = "inHouseAddListUrlKey";
	
	private AppList(){

	}
	
	public static AppList instance(){
		if (mInstance == null){
			mInstance = new AppList();
		}
		return mInstance;
	}
	
	/**
	 * Storing an activity calls start at once, so each new activity can trigger a check.
	 */
	public void setActivity(Activity activity){
		mActivity = activity;
		start();
	}
	
	/**
	 * Keeps start from launching a second download while one is running; both finally blocks in
	 * the worker clear it.
	 */
	private boolean mLoading = false;
	private Thread mThread = null;
	
	/**
	 * The worker only notices the interrupt at the points where it calls Thread.interrupted().
	 */
	public void stop(){
		try {
			if (mThread != null){
				if (mThread.isAlive()){
					mThread.interrupt();
				}
			}
		} catch (Exception e) {
			
		}
		mThread = null;
	}



    public void start(){
		Activity activity = mActivity;
		if (activity == null || mLoading){
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		// The default period is two days in milliseconds: 1000*60*60*24*2 = 172,800,000.
		long checkPeriod = prefs.getLong(inHouseAddPeriodKey, 1000 * 60 * 60 * 24 * 2l);
		
		long lastShownTime = prefs.getLong(lastInHouseAddTimeKey, 0);
		final String listUrl = prefs.getString(inHouseAddListUrlKey, "https://apps.example/app/add-android-v2.json");
		// Example: with the default period, a dialog last shown 30 hours ago gives 108,000,000 <
		// 172,800,000, so nothing happens.
		if ((System.currentTimeMillis() - lastShownTime) < checkPeriod){
			return;
		}
		
		// A list already in memory with every icon decoded is reused without another request.
		if (isLoaded()){
			onLoaded();
			return;
		}
		
		mLoading = true;

		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL url = new URL(listUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					try {
						int responseCode = connection.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_OK && !Thread.interrupted()) {
							InputStream input = connection.getInputStream();
							String jsonString = readStream(input);
                            Gson gson = new GsonBuilder().create();
							if (jsonString != null && gson != null){
								OurGames ourGames = gson.fromJson(jsonString, OurGames.class);
								// The list is stored in mOurGames only after its icons are decoded
								// and it has been filtered and sorted.
								if (ourGames != null && ourGames.applications != null){
									loadImages(ourGames);
									sortApplications(ourGames);

									mOurGames = ourGames;
									// This runs on the worker thread; showDialog hands the dialog
									// work to the UI thread.
									onLoaded();
								}
							}
						} 
					} finally {
						mLoading = false;
						connection.disconnect();
					}
				} catch (Exception e) {
				} finally {
					mLoading = false;
				}
			}
		});
		mThread.start();
	}
	
	public void onLoaded(){
		Activity activity = mActivity;
		if (isLoaded() && activity != null && !Thread.interrupted()){

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

			if (mActivity != null){
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putLong(lastInHouseAddTimeKey, System.currentTimeMillis());
				prefsEdit.commit();
				showDialog();
			}
			
			// The value is scaled by 1000 to match the millisecond times, so 86400 becomes
			// 86,400,000, which is one day.
			if (mOurGames.settings != null && mOurGames.settings.appDisplayPeriod > 0){
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putLong(inHouseAddPeriodKey, 1000 * mOurGames.settings.appDisplayPeriod);
				prefsEdit.commit();
			}
		}
	}
	
	/**
	 * True only when a list exists, is non-empty, and every entry has a decoded bitmap.
	 */
	public boolean isLoaded(){
		if (mOurGames != null && mOurGames.applications != null){
			for (int i = 0; i < mOurGames.applications.size(); i++){
				Application app = mOurGames.applications.get(i);
				if (app.mBitmap == null){
					return false;
				}
			}
		} else {
			return false;
		}
		return !mOurGames.applications.isEmpty();
	}

	/**
	 * Applies the same test to a given list, so showDialog can check the snapshot it passes on.
	 */
	public boolean isLoaded(OurGames ourGames){
		if (ourGames != null && ourGames.applications != null){
			for (int i = 0; i < ourGames.applications.size(); i++){
				Application app = ourGames.applications.get(i);
				if (app.mBitmap == null){
					return false;
				}
			}
		} else {
			return false;
		}
		return !ourGames.applications.isEmpty();
	}

	/**
	 * Out-of-range indexes, and any call made before a full load, are ignored.
	 */
	public void setCurrentApplication(int index){
		if (isLoaded()){
			if (index < 0 || index >= mOurGames.applications.size()){
				return;
			}
			mCurrentIndex = index;
		}
	}
	
	/**
	 * 現在のアプリ。画像はセットされている。
	 * 
	 * @return
	 */
	public Application application(){
		if (isLoaded() && mCurrentIndex >= 0 && mCurrentIndex < mOurGames.applications.size()){
			return mOurGames.applications.get(mCurrentIndex);
		}
		return null;
	}
	
	/**
	 * Wraps the current list, or returns null before any download has succeeded.
	 */
	public Applications applications(){
		if (mOurGames == null){
			return null;
		}
		return new Applications(mOurGames.applications);
	}
	
	/**
	 * 広告ダイアログを表示する 
	 */
	public void showDialog(){
		Activity activity = mActivity;
		if (activity != null){
			// Copied to a local so that the UI runnable shows the same list that was just checked.
			final OurGames ourGames = mOurGames;
			if (isLoaded(ourGames)){
				final FragmentManager fm = activity.getFragmentManager();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
				        	AppListDialog dialog = new AppListDialog();
				        	dialog.setGames(ourGames);
				        	dialog.show(fm, "Games from us!");
						} catch (Exception e) {
					        // If show throws, a fresh dialog is shown through showOverride
					        // instead.
					        AppListDialog dialog = new AppListDialog();
					        dialog.setGames(ourGames);
					        dialog.showOverride(fm, "Games from us!");
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * Lines are joined with no separator, which JSON tolerates. A read error is printed and the
	 * text read so far is returned, so the result is never null.
	 */
	private String readStream(InputStream input){
		StringBuffer json = new StringBuffer();
	    BufferedReader reader = null;
	    String line = "";
	    try {
	        reader = new BufferedReader(new InputStreamReader(input));
	        while(true){
	            line = reader.readLine();
	            if(line == null) break;
	            json.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	        	if (reader != null){
	        		reader.close();
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return json.toString();
	}
	
	private class SortByOrder implements Comparator<Application> {
		public int compare(Application a1, Application a2){
			// Orders entries by ascending sortOrder.
			return a1.sortOrder - a2.sortOrder;
		}
	}
	
	//　アプリアイコンの画像をロードする 
	private void loadImages(OurGames ourGames) throws Exception{
		if (ourGames.applications != null){
			for (int i = 0; i < ourGames.applications.size(); i++){
				// Thread.interrupted also clears the flag. Stopping here leaves later icons null,
				// which keeps isLoaded false while those entries remain.
				if (Thread.interrupted()){
					break;
				}
				Application app = ourGames.applications.get(i);
				if (app != null && app.mBitmap == null){
					loadImage(app);
				}
			}
		}
	}

	//　アプリアイコンの画像をロードする 
	private void loadImage(Application application) throws Exception{
		byte[] imageBytes = Base64.decode(application.imageData, Base64.DEFAULT);
		// decodeByteArray returns null for bytes it cannot decode, and that also keeps isLoaded
		// false.
		application.mBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}
	
	private void sortApplications(OurGames ourGames){
		String packageName = mActivity.getApplicationContext().getPackageName();
		
		for (int i = 0; i < ourGames.applications.size(); i++){
			Application app = ourGames.applications.get(i);
			// Only the first entry that matches this app's own package is removed.
			if (packageName.equals(app.packageName)){
				ourGames.applications.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < ourGames.applications.size(); i++){
			Application app = ourGames.applications.get(i);
			if (!app.enabled){
				ourGames.applications.remove(i);
				// Stepping back re-checks the entry that shifted into slot i, so consecutive
				// disabled entries are all dropped.
				i--;
			}
		}
		
		Collections.sort(ourGames.applications, new SortByOrder());
	}
}

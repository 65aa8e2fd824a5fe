/*
 * Static routines that keep local figure, package and device-figure data in step with the server
 * and read that data back. Each GetXFromServer fetches a version number from db.php and compares
 * it with a count kept under its own key in the Preferences SharedPreferences file. When that
 * comparison calls for it, the method rebuilds the matching SQLite rows from server JSON and
 * stores the new version, then reads the rows back through a data source. The static appContext
 * and data-source fields are shared state: the GetXFromDB readers, downloadDefaultSound and
 * StoreDeviceFigure use whatever an earlier call left there.
 */
package utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import models.DeviceFigure;
import models.Figure;
import models.Sound;
import models.SoundType;
import models.UserOptions;

import salsa.Config;

import singletons.EncryptManager;
import singletons.MediaManager;

public class Helper {

	/**
	 * Set by the server, build and save entry points; downloadDefaultSound and StoreDeviceFigure
	 * read it, so one of those entry points must run first.
	 */
	static Context appContext;

	static VideosDataSource videosDataSource;
	
	static PackagesDataSource packagesDataSource;
	
	static DeviceFigureDataSource deviceFigureDataSource;

	/**
	 * Writes purchase flags only. The data source is opened at the version last stored under
	 * db_version2, and each figure with isPurchased set is marked by name. A null or empty array
	 * returns before opening, though videosDataSource has already been replaced.
	 */
	public static void SaveFiguresToDB(Activity act, Figure[] figures) {
		appContext = act.getApplicationContext();
		String PrefFileName = "Preferences";
		SharedPreferences settings = act.getSharedPreferences(PrefFileName, 0);
		int dbSavedVersion = settings.getInt("db_version2", 0); 
		videosDataSource = new VideosDataSource(appContext, dbSavedVersion);
		if (figures == null || figures.length == 0) {
			return;
		} else {
			videosDataSource.open();
			for (Figure figure : figures) {
				if (figure.isPurchased()) {
					videosDataSource.setFigurePurchased(figure.getName());
				}
			}
			videosDataSource.close();
		}
	}
	
	/**
	 * Downloads and parses the figures JSON, then inserts one row per figure, opening and closing
	 * around each insert. A failed download or empty parse inserts nothing, but videosDataSource
	 * is replaced with one at the new version either way.
	 */
	public static void ParseJsonAndBuildFigureDb(Context context, int dbNewVersion) {
		appContext = context.getApplicationContext();
		String databaseContent = HttpManager.downLoadData(Config.getServerfiguresjson());
		Figure[] figures = JsonParser.parseVideo(databaseContent);
		videosDataSource = new VideosDataSource(appContext, dbNewVersion);
		if (databaseContent == null || figures == null || figures.length == 0) {
			return;
		} else {
			for (Figure fig : figures) {
				videosDataSource.open();
				videosDataSource.createFigure(fig);
				videosDataSource.close();
			}
		}
	}
	
	/**
	 * Same flow as the figure build, applied to packages and packagesDataSource.
	 */
	public static void ParseJsonAndBuildPackagesDb(Context context, int dbNewVersion) {
		appContext = context.getApplicationContext();
		String databaseContent = HttpManager.downLoadData(Config.getServerpackagesjson());
		models.Package[] packages = JsonParser.parsePackages(databaseContent);
		packagesDataSource = new PackagesDataSource(appContext, dbNewVersion);
		if (databaseContent == null || packages == null || packages.length == 0) {
			return;
		} else {
			for (models.Package pack : packages) {
				packagesDataSource.open();
				packagesDataSource.createPackage(pack);
				packagesDataSource.close();
			}
		}
	}
	
	/**
	 * The request sends getDeviceId()[0] as device and [1] as email. When a body comes back, the
	 * device_figure table is recreated, which empties it, before each parsed row is inserted. Each
	 * figure is also marked purchased through videosDataSource, which an earlier figure load must
	 * have created.
	 */
	public static void ParseJsonAndBuildDeviceFiguresDb(Context context, int dbNewVersion) {
		appContext = context.getApplicationContext();
		MediaManager mediaManager = MediaManager.getInstance();
		String databaseContent = HttpManager.downLoadData(Config.getServerdevicefiguredownload()
				.concat("?device=").concat(mediaManager.getDeviceId()[0])
				.concat("&email=").concat(mediaManager.getDeviceId()[1]));
			if (databaseContent != null) {
				deviceFigureDataSource = new DeviceFigureDataSource(appContext, dbNewVersion);
				deviceFigureDataSource.recreateDeviceFigureTables();
				DeviceFigure[] deviceFigures = JsonParser.parseDeviceFigures(databaseContent);
				for (DeviceFigure device : deviceFigures) {
					deviceFigureDataSource.open();
					deviceFigureDataSource.createDeviceFigure(device);
					deviceFigureDataSource.close();
					videosDataSource.open();
					videosDataSource.setFigurePurchased(device.getFigure());
					videosDataSource.close();
				}
			}
	}

	/**
	 * Looks only at the single top running task: returns true when its top activity belongs to
	 * another package, and false when it is this app or no task is reported.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only when the sound chosen in the options for this type fails Sound.exists. The fast
	 * variant is a new Sound built from the original's URL with switchTempo applied. Both files
	 * are fetched from the server sound directory plus each Sound's server file name, and each is
	 * written to the path its getUrl returns.
	 */
	public static void downloadDefaultSound(SoundType soundType) {
		UserOptionsManager userOptionsManager = UserOptionsManager
				.getInstance(appContext);
		UserOptions mUserOptions = userOptionsManager.getmUserOptions();
		String selectedSound = soundType == SoundType.music ? mUserOptions.music
				: mUserOptions.instructor;
		if (!Sound.exists(selectedSound, soundType)) {
			Sound originalSound;
			if (soundType == SoundType.music) {
				originalSound = Sound.getMusicByName(selectedSound);
			} else {
				originalSound = Sound.getRhytmByName(selectedSound);
			}
			Sound fastSound = new Sound(originalSound.getUrl());
			fastSound.switchTempo();
			int count;
			InputStream input = null;
			OutputStream output = null;
			byte data[];
			File soundDir = new File(Config.getCardSoundDir());
			soundDir.mkdir();
			String mUrlOnCard = originalSound.getUrl();
			String mUrlOnCardUrlFast = fastSound.getUrl();
			String urlString = Config.getServerSoundDir() + originalSound.getServerFileName();
			String urlFastString = Config.getServerSoundDir() + fastSound.getServerFileName();
			try {
				URL url = new URL(urlString);
				URL fastUrl = new URL(urlFastString);
				url.openConnection().connect();
				fastUrl.openConnection().connect();
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(mUrlOnCard);
				// One 1024-byte buffer serves both copies; each pass writes only the count bytes
				// actually read.
				data = new byte[1024];
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// The normal-tempo file is complete and closed before the fast one starts, yet a
				// failure here still deletes both in the catch.
				input = new BufferedInputStream(fastUrl.openStream());
				output = new FileOutputStream(mUrlOnCardUrlFast);
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException closeError) {
				}
				// a sound left half written would pass for downloaded
				new File(mUrlOnCard).delete();
				new File(mUrlOnCardUrlFast).delete();
			}
		}
	}

	/**
	 * A successful download overwrites the cached sounds entry in Preferences, and a failed one
	 * falls back to the last cached JSON. Returns null when the parser yields no URL array,
	 * otherwise one Sound per URL, in order.
	 */
	public static Sound[] GetSoundsFromServer(Activity act) {
		String url = Config.getDomain() + "/bachatasoundjson.php";
		String sounds = HttpManager.downLoadData(url);
		String PrefFileName = "Preferences";
		SharedPreferences settings = act.getSharedPreferences(PrefFileName, 0);
		if (sounds != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("sounds", sounds);
			editor.commit();
		}
		String jsonSounds = settings.getString("sounds", "");
		String urls[] = JsonParser.getSoundUrls(jsonSounds);
		Sound[] ret = null;
		if (urls == null) {
			ret = null;
		} else {
			ret = new Sound[urls.length];
			for (int i = 0; i < urls.length; i++) {
				ret[i] = new Sound(urls[i]);
			}
		}
		return ret;
	}

	/**
	 * Requires videosDataSource to have been set by an earlier call.
	 */
	public static Figure[] GetFiguresFromDB() {
		videosDataSource.open();
		List<Figure> figList = videosDataSource.getAllFigures();
		videosDataSource.close();
		return figList.toArray(new Figure[figList.size()]);
	}

	public static Figure[] GetFiguresFromServer(Activity act) {
		appContext = act.getApplicationContext();
		int newVersion = -1;
		String dbFileName = "db.php";
		String dbUrl = Config.getDomain() + "/" + dbFileName;
		String versionString = HttpManager.downLoadData(dbUrl);
		String PrefFileName = "Preferences";
		SharedPreferences settings = act.getSharedPreferences(PrefFileName, 0);
		// Example: with 3 stored and a server body of "5", the trimmed text matches the digit
		// pattern and 5 > 3. The rows are rebuilt, 5 is saved and the database is read at version
		// 5. A failed or non-numeric reply keeps 3. A stored 0 with no usable reply returns null.
		int savedVersion = settings.getInt("db_version2", 0);
		if (versionString != null && versionString.trim().matches("\\d+")) {
			newVersion = Integer.valueOf(versionString.trim());
			if (newVersion > savedVersion) {
				ParseJsonAndBuildFigureDb(act, newVersion);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("db_version2", newVersion);
				editor.commit();
				savedVersion = newVersion;
			}
		}
		Figure[] figures = null;
		if (savedVersion < 1) {
			figures = null;
		} else {
			videosDataSource = new VideosDataSource(act, savedVersion);
			figures = GetFiguresFromDB();
		}
		return figures;
	}
	
	/**
	 * Requires packagesDataSource from an earlier GetPackagesFromServer or package build.
	 */
	public static models.Package[] GetPackagesFromDB() {
		packagesDataSource.open();
		List<models.Package> packList = packagesDataSource.getAllPackages();
		packagesDataSource.close();
		return packList.toArray(new models.Package[packList.size()]);
	}

	public static models.Package[] GetPackagesFromServer(Activity act) {
		appContext = act.getApplicationContext();
		int newVersion = -1;
		String dbFileName = "db.php";
		String dbUrl = Config.getDomain() + "/" + dbFileName;
		String versionString = HttpManager.downLoadData(dbUrl);
		String PrefFileName = "Preferences";
		SharedPreferences settings = act.getSharedPreferences(PrefFileName, 0);
		// Kept under its own key, so the package version advances separately from the figure
		// version even though both read the same db.php number.
		int savedVersion = settings.getInt("db_version_device2", 0);
		if (versionString != null && versionString.trim().matches("\\d+")) {
			newVersion = Integer.valueOf(versionString.trim());
			if (newVersion > savedVersion) {
				ParseJsonAndBuildPackagesDb(act, newVersion);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("db_version_device2", newVersion);
				editor.commit();
				savedVersion = newVersion;
			}
		}
		models.Package[] packages = null;
		if (savedVersion < 1) {
			packages = null;
		} else {
			packagesDataSource = new PackagesDataSource(act, savedVersion);
			packages = GetPackagesFromDB();
		}
		return packages;
	}
	
	public static DeviceFigure[] GetDeviceFiguresFromDB() {
		deviceFigureDataSource.open();
		List<DeviceFigure> devList = deviceFigureDataSource.getAllDeviceFigures();
		deviceFigureDataSource.close();
		return devList.toArray(new DeviceFigure[devList.size()]);
	}
	
	public static DeviceFigure[] GetDeviceFiguresFromServer(Activity act) {
		appContext = act.getApplicationContext();
		int newVersion = -1;
		String dbFileName = "db.php";
		String dbUrl = Config.getDomain() + "/" + dbFileName;
		String versionString = HttpManager.downLoadData(dbUrl);
		String PrefFileName = "Preferences";
		SharedPreferences settings = act.getSharedPreferences(PrefFileName, 0);
		int savedVersion = settings.getInt("db_version_package2", 0);
		// Unlike figures and packages there is no newer-than check here: any numeric reply
		// rebuilds the device-figure table and overwrites the stored version.
		if (versionString != null && versionString.trim().matches("\\d+")) {
			newVersion = Integer.valueOf(versionString.trim());
			ParseJsonAndBuildDeviceFiguresDb(act, newVersion);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("db_version_package2", newVersion);
			editor.commit();
			savedVersion = newVersion;
		}
		DeviceFigure[] devices = null;
		if (savedVersion < 1) {
			devices = null;
		} else {
			deviceFigureDataSource = new DeviceFigureDataSource(act, savedVersion);
			devices = Helper.GetDeviceFiguresFromDB();
		}
		return devices;
	}

	/**
	 * All three checks must pass: a network is reported, connected and available; a null active
	 * network means offline.
	 */
	public static boolean isConnectedToInternet(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null)
			return false;
		if (!i.isConnected())
			return false;
		if (!i.isAvailable())
			return false;
		return true;
	}
	
	/**
	 * The key is generated first and sent in the upload request, which includes device and email
	 * only when the figure is already marked purchased. The local row and the
	 * DeviceFigure.addFigure entry are written only after the server returns a body, so a failed
	 * upload stores no local key. Any failure is logged and rethrown unchecked.
	 */
	public static void StoreDeviceFigure(String figure) {
		try {
			EncryptManager em = EncryptManager.getInstance();
			String encryptKey  = em.GenerateKeyString();
			MediaManager mediaManager = MediaManager.getInstance(); 
			String url = Config.getServerdevicefigureupload();
			Figure fig = Figure.getFigureByName(figure);
			if (fig.isPurchased()) {
				url = url.concat("?figure=").concat(figure)
				.concat("&device=").concat(mediaManager.getDeviceId()[0])
				.concat("&email=").concat(mediaManager.getDeviceId()[1])
				.concat("&key=").concat(encryptKey);
			} else {
				url = url.concat("?figure=").concat(figure)
				.concat("&key=").concat(encryptKey);
			}
			if (HttpManager.downLoadData(url) == null) {
				throw new IOException("the server took no key for " + figure);
			}
			// Uses appContext from an earlier entry point. The "1" id given to DeviceFigure is not
			// read by createDeviceFigure, which inserts only figure and key and lets SQLite assign
			// _id.
			deviceFigureDataSource = new DeviceFigureDataSource(appContext, 1);
			DeviceFigure deviceFigure = new DeviceFigure("1", figure, encryptKey);
			deviceFigureDataSource.open();
			deviceFigureDataSource.createDeviceFigure(deviceFigure);
			deviceFigureDataSource.close();
			DeviceFigure.addFigure(figure, encryptKey);
		} catch (Exception e) {
			Log.d("EXC", String.valueOf(e));
			// the caller queues the purchase for a later report
			throw new RuntimeException(e);
		} 
	}

}

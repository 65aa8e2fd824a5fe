package ssz.com;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import models.DeviceFigure;
import models.Figure;
import models.Sound;
import models.SoundType;
import models.UserOptions;

import salsa.Config;

import utils.Helper;
import utils.UserOptionsManager;

/**
 * Loads the catalogue (from the server when it answers, else from the database), the device keys
 * and the sound list, fetches the chosen music and instructor and sends the purchase reports
 * queued while offline. Reports false when there is no catalogue at all.
 */
public class PrefetchData extends AsyncTask<Activity, Void, Boolean> {

	private IPrefetchData mListener;

	public PrefetchData(IPrefetchData listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Activity... activities) {
		Activity act = activities[0];
		if (Helper.GetFiguresFromServer(act) == null) {
			return false;
		}
		models.Package[] packages = Helper.GetPackagesFromServer(act);
		DeviceFigure[] deviceFigures = Helper.GetDeviceFiguresFromServer(act);
		// read again: the device keys mark their figures purchased in the database
		Figure.setAllFigures(act, Helper.GetFiguresFromDB());
		models.Package.setAllPackages(act, packages);
		if (deviceFigures != null) {
			DeviceFigure.setAllDeviceFigures(Arrays.asList(deviceFigures));
		}
		Sound.setAllSounds(Helper.GetSoundsFromServer(act));
		Helper.downloadDefaultSound(SoundType.music);
		Helper.downloadDefaultSound(SoundType.rhytm);
		if (Config.isNetworkAvailable(act)) {
			UserOptionsManager userOptionsManager = UserOptionsManager.getInstance(act);
			UserOptions userOptions = userOptionsManager.getmUserOptions();
			// a report the server does not take stays queued for the next start
			for (String figure : new ArrayList<String>(userOptions.boughtFigureToSend)) {
				try {
					Helper.StoreDeviceFigure(figure);
					userOptions.boughtFigureToSend.remove(figure);
				} catch (RuntimeException e) {
				}
			}
			userOptionsManager.SaveUserOptions();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		mListener.onPrefetchDataFinished(success);
	}
}

/*
 * Keeps one UserOptions object per process, loaded on the first getInstance from a Java-serialized
 * file in the app's private files directory. Methods that change sample counts or the
 * bought-figure list modify the in-memory object and then rewrite the whole file through
 * SaveUserOptions. When the file is missing or unreadable, defaults from Config are used instead.
 */
package utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.UserOptions;

import salsa.Config;

public class UserOptionsManager {

    private static UserOptionsManager instance = null;

    private UserOptions mUserOptions;
    private FileInputStream fis;
    private ObjectInputStream ois;
    private FileOutputStream fos;
    private ObjectOutputStream oos;
    private Context mContext;
    private String absolutFileName;

    /**
     * Returns the live object, so changes made through it stay unsaved until SaveUserOptions is
     * called.
     */
    public UserOptions getmUserOptions() {
        return mUserOptions;
    }

    public void setmUserOptions(UserOptions mUserOptions) {
        this.mUserOptions = mUserOptions;
    }

    public synchronized void addBoughtFigureNameToSendToServer(String figureName){
        ArrayList<String> figureList = mUserOptions.boughtFigureToSend;

        try{
            // Appends to the options object's own list, which SaveUserOptions below writes out
            // with the rest of the object.
            figureList.add(figureName);
        }
        catch(NullPointerException e){
              figureList = new ArrayList<String>();
              figureList.add(figureName);
        }
        SaveUserOptions();
    }

    public void increaseSampleCountForFigure(String figureName) {

        Map<String, Integer> sampleDict = mUserOptions.sample;

        try {
            // A figure with no entry gives null, and compareTo then throws; the catch turns that
            // into a first count of 1.
            Integer curCount = sampleDict.get(figureName);
            // Counts stop at Config.NumberOfSamples, e.g. with a limit of 3, successive calls give
            // 1, 2, 3, 3.
            if (curCount.compareTo(Config.NumberOfSamples) < 0) {
                sampleDict.put(figureName, curCount + 1);
            }
        } catch (NullPointerException e) {
            sampleDict.put(figureName, Integer.valueOf(1));
        }

        SaveUserOptions();
    }

    public Boolean canViewSampleForFigure(String figureName){
        Boolean returnValue = true;
        Map<String,Integer> sampleDict = mUserOptions.sample;

        try{
            // No entry yields true through the catch. With a limit of 3, a count of 2 gives true
            // and a count of 3 gives false.
            Integer curCount = sampleDict.get(figureName);
            if (curCount.compareTo(Config.NumberOfSamples) < 0){
                returnValue = true;
            }
            else{
                returnValue = false;
            }
        }
        catch(NullPointerException e){
            returnValue = true;
        }

        return  returnValue;

    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized UserOptionsManager getInstance(Context context) {

        if (instance == null) {
            instance = new UserOptionsManager(context);
            instance.LoadUserOptions();
        }

        return instance;
    }

    private UserOptionsManager(Context context) {
        mContext = context;
        // Points at the same file that openFileOutput writes in SaveUserOptions, since both
        // resolve the name inside the app's files directory.
        absolutFileName = mContext.getApplicationContext().getFilesDir() + "/" + Config.getUserOptionsFile();

    }

    public void SaveUserOptions() {

        try {
            // MODE_PRIVATE replaces the file's content. Any failure is ignored, leaving the change
            // only in memory.
            fos = mContext.openFileOutput(Config.getUserOptionsFile(),
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mUserOptions);
            oos.close();
        } catch (Exception e) {

        }

    }

    public UserOptions LoadUserOptions() {
        UserOptions userSettingObj;
        try {
            fis = new FileInputStream(absolutFileName);
            ois = new ObjectInputStream(fis);
            Object inputObj = ois.readObject();
            ois.close();
            // A file holding some other type falls through to defaults, as does any read or class
            // error.
            if (inputObj instanceof UserOptions) {
                userSettingObj = (UserOptions) inputObj;
                mUserOptions = userSettingObj;
                return mUserOptions;
            }
        } catch (Exception e) {
            // user obj does not exist, just create new one
            try {
                if (fis != null) fis.close();
            } catch (Exception closeError) {

            }
        }
        // Defaults are kept in memory only and reach the file on the next save.
        userSettingObj = DefaultSettings();
        mUserOptions = userSettingObj;
        return mUserOptions;
    }

    private UserOptions DefaultSettings() {
        UserOptions newUserSettings = new UserOptions();
        newUserSettings.figure = Config.getDefaultfigure();
        newUserSettings.instructor = Config.getDefaultinstructor();
        newUserSettings.music = Config.getDefaultmusic();
        newUserSettings.tempo = Config.getDefaulttempo();
        newUserSettings.view = Config.getDefaultview();
        newUserSettings.isDescription = Config.getDefaultDescription();
        newUserSettings.lastVideo = "";
        newUserSettings.isMusicNone = false;
        newUserSettings.isInstructorNone = false;
        // Empty collections rather than null, so the sample and list methods have a map and a list
        // to work on.
        newUserSettings.sample = new HashMap<String, Integer>();
        newUserSettings.isLooping = false;
        newUserSettings.boughtFigureToSend = new ArrayList<String>();
        newUserSettings.favoriteFigures = new ArrayList<String>();
        return newUserSettings;

    }


}

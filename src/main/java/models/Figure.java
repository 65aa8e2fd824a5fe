/*
 * Holds the figure catalogue in a static array and answers queries over it by level, category,
 * name, favourites and purchase state. setAllFigures must run before any static lookup, since the
 * lookups iterate allFigures directly. Tempo, front/back view and resolution are static and shared
 * by every figure. Each video path is built from a name plus those settings, so switching them
 * through one figure changes the paths built later for all figures.
 */
package models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import salsa.Config;

import utils.Helper;
import utils.UserOptionsManager;

@SuppressLint("DefaultLocale")
public class Figure {

    private static Figure[] allFigures;
    private static ArrayList<String> allCategories;
    private int mId;
    /**
     * Separator between description chapters in the unparsed description text.
     */
    private final String SELECTOR = "%%";
    private String mName;
    private String mNiceName;
    private String mCost;
    private String mVideoUrl;
    private String mCategory;
    private String mLevel;
    private String mDescriptionUnParsed;
    private String[] mDescription;
    private static Tempo sTempo;
    private static ViewFB sView;
    /**
     * Defaults to WVGA, so paths carry an 800x480 size part until it is changed.
     */
    private static Resolution sResolution = Resolution.WVGA;
    private Integer mSceneNumber;
    private Boolean mIsPurchased = false;

    /**
     * The display name turns underscores into spaces and upper-cases only the first character,
     * e.g. "cross_body_LEAD" becomes "Cross body lead". An empty name throws on substring, and a
     * non-numeric scene number throws NumberFormatException. The video path uses the shared tempo
     * and view as they stand when the figure is built.
     */
    @SuppressLint("DefaultLocale")
    public Figure (String name, String cost, String category, String level, String descriptionsUnParsed, String sceneNumber, int isPurchased) {
        mName = name;
        String niceName = name.replace('_', ' ');
        niceName = niceName.substring(0, 1).toUpperCase() + niceName.substring(1).toLowerCase();
        mNiceName = niceName;
        mCost = cost;
        mCategory = category;
        mLevel = level;
        setmSceneNumber(Integer.parseInt(sceneNumber));

        mDescriptionUnParsed = descriptionsUnParsed;
        // "a%%b" splits into two chapters, and split drops trailing empty chapters.
        mDescription = mDescriptionUnParsed.split(SELECTOR);

        // Any positive value counts as purchased; zero and negatives do not.
        if(isPurchased > 0) {
            this.mIsPurchased = true;
        }else {
            this.mIsPurchased = false;
        }

        this.mVideoUrl = createVideoUrl();
    }

    public static Figure[] getAllFigures() {
        return allFigures;
    }

    /**
     * Maps 0–3 to level names; any other value falls back to "beginner". Only purchased figures
     * are kept, with the level compared case-insensitively.
     */
    public static ArrayList<Figure> getMyFiguresByLevel(int level) {
        ArrayList<Figure> toReturn = new ArrayList<Figure>();
        String levelName = "beginner";
        switch (level) {
            case 0:
                levelName = "beginner";
                break;
            case 1:
                levelName = "intermediate";
                break;
            case 2:
                levelName = "advanced";
                break;
            case 3:
                levelName = "master";
                break;
        }
        for (Figure figure : allFigures) {
        if(figure.isPurchased() &&  figure.getLevel().equalsIgnoreCase(levelName)) {
            toReturn.add(figure);
        }
    }
    return toReturn;
}


    public static ArrayList<String> getFavoritesNames(){
        UserOptionsManager manager = UserOptionsManager.getInstance(null);
        UserOptions userOptions = manager.getmUserOptions();
        // A missing favourites list is created empty and saved at once, so callers never get null.
        if(userOptions.favoriteFigures == null){
            userOptions.favoriteFigures = new ArrayList<String>();
            manager.setmUserOptions(userOptions);
            manager.SaveUserOptions();
        }
        return userOptions.favoriteFigures;
    }

    public static ArrayList<Figure> getFavorites(){
        UserOptionsManager manager = UserOptionsManager.getInstance(null);
        UserOptions userOptions = manager.getmUserOptions();
        ArrayList<Figure> toReturn = new ArrayList<Figure>();
        // Skips the null guard in getFavoritesNames, so the list must already exist. A name with
        // no matching figure adds a null entry to the result.
        for (String figureName: userOptions.favoriteFigures){
                toReturn.add(getFigureByName(figureName));
        }
        return toReturn;
    }

    public static ArrayList<String> getMyFigureNamesByLevel(int level) {
        ArrayList<String> toReturn = new ArrayList<String>();
        String levelName = "beginner";
        switch (level) {
            case 0:
                levelName = "beginner";
                break;
            case 1:
                levelName = "intermediate";
                break;
            case 2:
                levelName = "advanced";
                break;
            case 3:
                levelName = "master";
                break;
        }
        for (Figure figure : allFigures) {
            if(figure.isPurchased() &&  figure.getLevel().equalsIgnoreCase(levelName)) {
                toReturn.add(figure.getNiceName());
            }
        }
        return toReturn;
    }

    /**
     * Unlike the level-only queries, this ignores purchase state. Category and level both match
     * case-insensitively.
     */
    public static ArrayList<Figure> getFiguresInCategoryAndLevel(String categoryName, int level) {
        ArrayList<Figure> toReturn = new ArrayList<Figure>();
        String levelName = "beginner";
        switch (level) {
            case 0:
                levelName = "beginner";
                break;
            case 1:
                levelName = "intermediate";
                break;
            case 2:
                levelName = "advanced";
                break;
            case 3:
                levelName = "master";
                break;
        }
        for (Figure figure : allFigures) {
            if(figure.getCategory().equalsIgnoreCase(categoryName) &&
                figure.getLevel().equalsIgnoreCase(levelName)) {
                toReturn.add(figure);
            }
        }
        return toReturn;
    }

    public static ArrayList<String> getFigureNamesInCategoryAndLevel(String categoryName, int level) {
        ArrayList<String> toReturn = new ArrayList<String>();
        String levelName = "beginner";
        switch (level) {
            case 0:
                levelName = "beginner";
                break;
            case 1:
                levelName = "intermediate";
                break;
            case 2:
                levelName = "advanced";
                break;
            case 3:
                levelName = "master";
                break;
        }
        for (Figure figure : allFigures) {
            if(figure.getCategory().equalsIgnoreCase(categoryName) &&
                    figure.getLevel().equalsIgnoreCase(levelName)) {
                toReturn.add(figure.getNiceName());
            }
        }
        return toReturn;
    }

    /**
     * Copies the figures into a new array and rebuilds the categories. The list always starts with
     * "My Figures", then adds each distinct category in first-seen order and skips the text "null"
     * in any case. Duplicates are checked case-sensitively, so "Salsa" and "salsa" both appear.
     * Every call writes the whole array to the database through Helper.
     */
    public static void setAllFigures(Activity act, Figure[] figures) {
        allFigures = figures;
        allCategories = new ArrayList<String>();
        allCategories.add("My Figures");
        int figuresCount = figures.length;
        allFigures = new Figure[figuresCount];
        for(int i = 0; i < figuresCount; i++) {
            allFigures[i] = figures[i];
            if(!allCategories.contains(figures[i].getCategory())
            && !figures[i].getCategory().equalsIgnoreCase("null")) {
                allCategories.add(figures[i].getCategory());
            }
        }
        Helper.SaveFiguresToDB(act, allFigures);
    }

    public static String[] getAllCategories() {
        return allCategories.toArray(new String[allCategories.size()]);
    }

    public static Resolution getResolution() {
        return sResolution;
    }

    public static Tempo getTempo() {
        return sTempo;
    }

    public static ViewFB getView() {
        return sView;
    }

    public static void setTempo(Tempo tempo) {
        sTempo = tempo;
    }

    public static void setView(ViewFB view) {
        sView = view;
    }

    public static Figure getFigureByName(String figureName) {

        for (Figure itfigure : allFigures) {
            if (itfigure.getName().equals(figureName)) {
                return itfigure;
            }
        }
        return null;
    }
    /**
     * Also rebuilds the matched figure's video path from the current shared tempo and view before
     * returning it.
     */
    public static Figure getFigureByNiceName(String niceName) {

        for (Figure figure : allFigures) {
            if (figure.getNiceName().equals(niceName)) {
                figure.setVideoUrl(createVideoUrl(figure.getName(),sTempo,sView));
                return figure;
            }
        }

        return null;
    }

    public static void setResolution(Resolution resolution) {
        sResolution = resolution;
    }

    public Boolean isPurchased() {
        return mIsPurchased;
    }
    public void setIsPurchased(Boolean isPurchased) {
        this.mIsPurchased = isPurchased;
    }
    /**
     * The context must be an Activity, because it is cast to one when setAllFigures re-saves the
     * catalogue. When sendToServer is set and the device is online, the upload runs on a new
     * thread, and the name is queued through UserOptionsManager only if that upload throws. In
     * every other case, including sendToServer false, the name is queued at once.
     */
    public void setIsPurchased(Boolean isPurchased, final Context context, boolean sendToServer) {
        Figure[] figures = getAllFigures();
        // Updates the catalogue entry matched by name, which need not be this object, and stops at
        // the first match.
        for (int i = 0; i < figures.length; i++) {
            if (figures[i].getName().equals(this.mName)) {
                figures[i].setIsPurchased(isPurchased);
                setAllFigures((Activity)context, figures);
                break;
            }
        }
        if (sendToServer && Helper.isConnectedToInternet(context.getApplicationContext())) {
            Thread thread = new Thread(new Runnable(){

                      @Override
                      public void run(){
                          try {
                              Helper.StoreDeviceFigure(mName);
                          }catch (Exception e) {
                              UserOptionsManager.getInstance(context.getApplicationContext()).addBoughtFigureNameToSendToServer(mName);
                          }
                      }
                 });
            thread.start();
        } else {
            UserOptionsManager.getInstance(context.getApplicationContext()).addBoughtFigureNameToSendToServer(mName);
        }
    }
    public String getCost() {
        return mCost;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String video_url) {
        this.mVideoUrl = video_url;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getNiceName() {
        return mNiceName;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLevel() {
        return mLevel;
    }

    /**
     * Each "**" becomes a line break. An out-of-range chapter returns "" because the exception is
     * swallowed.
     */
    public String getDescription(int chapterNumber) {
        String s = "";
        try {
            s = mDescription[chapterNumber].replace("**","\n");
        } catch (Exception e) {
        }
        return s;
    }

    public String[] getDescription() {
        return mDescription;
    }

    public String getDescriptionUnParsed() {
        return mDescriptionUnParsed;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setCost(String cost) {
        this.mCost = cost;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public void setDescription(String[] description) {
        this.mDescription = description;
    }

    public Integer getmSceneNumber() {
        return mSceneNumber;
    }

    public void setmSceneNumber(Integer mSceneNumber) {
        this.mSceneNumber = mSceneNumber;
    }

    /**
     * Builds card directory + name_tempo_view_WIDTHxHEIGHT + configured extension, using the
     * shared resolution, e.g. "800x480" at WVGA.
     */
    public static String createVideoUrl(String name, Tempo tempo, ViewFB view) {
        return Config.getCardFigureDir() + name + "_" +
                tempo + "_" +
                view + "_" +
                Figure.getResolution().getWidth() + "x" +
                Figure.getResolution().getHeight() +
                Config.getVideoextension();
    }
    /**
     * Same pattern under the server directory, but the extension is always .mp4.
     */
    public static String createVideoUrlOnServer(String name, Tempo tempo, ViewFB view) {
        return Config.getServerFigureDir() + name + "_" +
                tempo + "_" +
                view + "_" +
                Figure.getResolution().getWidth() + "x" +
                Figure.getResolution().getHeight() +
                ".mp4";
    }

    /**
     * True only when all four combinations of Normal/Fast and Front/Back exist at the current
     * resolution; checking stops at the first missing file.
     */
    public static boolean exists(String figureName) {
        String videoUrl = createVideoUrl(figureName, Tempo.Normal, ViewFB.Front);
        File file = new File(videoUrl);
        if(file.exists()) {
            videoUrl = createVideoUrl(figureName, Tempo.Fast, ViewFB.Front);
            file = new File(videoUrl);
            if(file.exists()) {
                videoUrl = createVideoUrl(figureName, Tempo.Normal, ViewFB.Back);
                file = new File(videoUrl);
                if(file.exists()) {
                    videoUrl = createVideoUrl(figureName, Tempo.Fast, ViewFB.Back);
                    file = new File(videoUrl);
                    return file.exists();
                }
            }
        }
        return false;
    }

    /**
     * Flips the shared tempo, and a null tempo becomes Fast. Only this figure's path is
     * recomputed; other figures keep their old paths until they are fetched through
     * getFigureByNiceName.
     */
    public Figure switchTempo() {
        if(sTempo == Tempo.Fast) {
            sTempo = Tempo.Normal;
        } else {
            sTempo = Tempo.Fast;
        }
        mVideoUrl = createVideoUrl();
        return this;
    }

    public Figure switchView() {
        if(sView == ViewFB.Front) {
            sView = ViewFB.Back;
        } else {
            sView = ViewFB.Front;
        }
        mVideoUrl = createVideoUrl();
        return this;
    }

    /**
     * Checks the path built from the current shared settings, not the stored mVideoUrl.
     */
    public boolean isFigureOnCard() {
        File f = new File(createVideoUrl());
        if(f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return mName;
    }

    private String createVideoUrl() {
        return Config.getCardFigureDir() + mName + "_" +
                sTempo + "_" +
                sView + "_" +
                Figure.getResolution().getWidth() + "x" +
                Figure.getResolution().getHeight() +
                Config.getVideoextension();
    }
}

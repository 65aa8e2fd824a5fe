/*
 * Static settings for the app: server addresses, folders on external storage, default user
 * choices, chapter margins and beat timing. Each server address is getDomain plus a script or
 * folder path, and each folder path ends in "/", so callers append file names directly, as
 * Sound.getUrl does. Nothing is cached, so each getter works its value out again on every call.
 */
package salsa;

import android.content.Context;
import android.os.Environment;

import models.Tempo;
import models.ViewFB;

import utils.Helper;

/**
 * Addresses, card folders and defaults. The content server's address is the system property
 * "ssz.server", by default the site's own address.
 */
public class Config {

    /**
     * Tests set this property to point every server address at a local server.
     */
    public static final String SERVER_PROPERTY = "ssz.server";
    private static final String SITE = "http://www.dance-school.example";

    public static final Integer NumberOfSamples = 3;

    /** Beats a minute of the normal-tempo videos. */
    private static final int NORMAL_BPM = 130;
    /**
     * Used to turn a chapter number into a count of beats.
     */
    private static final int BEATS_IN_CHAPTER = 8;

    public static String getDomain() {
        // The property is read on every call, so setting or clearing it later changes all server
        // addresses from then on.
        return System.getProperty(SERVER_PROPERTY, SITE);
    }

    public static String getServerfiguresjson() {
        return getDomain() + "/figuresjson.php";
    }

    public static String getServerpackagesjson() {
        return getDomain() + "/packagesjson.php";
    }

    public static String getServerdevicefigureupload() {
        return getDomain() + "/devicefigureupload.php";
    }

    public static String getServerdevicefiguredownload() {
        return getDomain() + "/devicefiguredownload.php";
    }

    public static String getCheckcounter() {
        return getDomain() + "/checkcounter.php";
    }

    public static String getServerFigureDir() {
        return getDomain() + "/figures/";
    }

    public static String getServerSoundDir() {
        return getDomain() + "/sounds/";
    }

    public static String getCardFigureDir() {
        return Environment.getExternalStorageDirectory() + "/ssz_figures/";
    }

    public static String getCardSoundDir() {
        return Environment.getExternalStorageDirectory() + "/ssz_sounds/";
    }

    public static String getVideoextension() {
        return ".ssz";
    }

    public static String getUserOptionsFile() {
        return "useroptions.dat";
    }

    public static String getDefaultfigure() {
        return "None";
    }

    public static String getDefaultmusic() {
        // Already in stored form: "!!!" is the space that Sound writes, so a new Sound("Music 1",
        // ...) gets the same name.
        return "Music!!!1";
    }

    public static String getDefaultinstructor() {
        // Sound.getCountingByName turns this into the counting whose constant name matches it,
        // ignoring case.
        return "QQS";
    }

    public static Tempo getDefaulttempo() {
        return Tempo.Normal;
    }

    public static ViewFB getDefaultview() {
        return ViewFB.Front;
    }

    public static boolean getDefaultDescription() {
        return false;
    }

    public static int getChapterLeftMargin() {
        return 4;
    }

    public static int getChapterRightMargin() {
        return 4;
    }

    public static int getChapterTopMargin() {
        return 0;
    }

    public static int getChapterBottomMargin() {
        return 0;
    }

    /**
     * Offset in ms of a beat in the normal-tempo video, which runs at 130 beats a minute.
     */
    public static int getPosition3Key130(int chapter, int beat) {
        // Multiplying before dividing keeps precision. For chapter 1 and beat 2: (1*8+2)*60000/130
        // = 600000/130 = 4615 ms after integer division. The result fits in an int only up to
        // 35791 beats in total.
        return (chapter * BEATS_IN_CHAPTER + beat) * 60000 / NORMAL_BPM;
    }

    /**
     * PrefetchData sends queued purchase reports only when this returns true.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Helper.isConnectedToInternet(context);
    }
}

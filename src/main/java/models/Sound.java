package models;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import salsa.Config;

/**
 * A music track or an instructor's counting at one tempo. Its file is named
 * "<name>_<type>_<tempo>.mp3", both on the server and on the card; stored names write a space as
 * "!!!".
 */
public class Sound {

    private static final String SPACE = "!!!";
    private static final String EXTENSION = ".mp3";

    private static List<Sound> allSounds = new ArrayList<Sound>();

    private String mName;
    private Tempo mTempo;
    private SoundType mType;

    public Sound(String name, Tempo tempo, SoundType type) {
        mName = name.replace(" ", SPACE);
        mTempo = tempo;
        mType = type;
    }

    /**
     * From a server URL or a card path; the last path segment names the sound.
     */
    public Sound(String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        int tempoStart = fileName.lastIndexOf('_');
        int typeStart = fileName.lastIndexOf('_', tempoStart - 1);
        mName = fileName.substring(0, typeStart);
        mType = SoundType.valueOf(fileName.substring(typeStart + 1, tempoStart));
        mTempo = Tempo.valueOf(fileName.substring(tempoStart + 1));
    }

    public String getName() {
        return mName;
    }

    public SoundType getType() {
        return mType;
    }

    public String getServerFileName() {
        return mName + "_" + mType + "_" + mTempo + EXTENSION;
    }

    /**
     * The sound's file on the card.
     */
    public String getUrl() {
        return Config.getCardSoundDir() + getServerFileName();
    }

    public Sound switchTempo() {
        mTempo = mTempo == Tempo.Fast ? Tempo.Normal : Tempo.Fast;
        return this;
    }

    public static void setAllSounds(Sound[] sounds) {
        allSounds = sounds == null ? new ArrayList<Sound>() : Arrays.asList(sounds);
    }

    public static List<Sound> getAllMusic() {
        return getAllOfType(SoundType.music);
    }

    public static List<Sound> getAllRhytm() {
        return getAllOfType(SoundType.rhytm);
    }

    private static List<Sound> getAllOfType(SoundType type) {
        List<Sound> sounds = new ArrayList<Sound>();
        for (Sound sound : allSounds) {
            if (sound.getType() == type) {
                sounds.add(sound);
            }
        }
        return sounds;
    }

    /**
     * The music of that name at the current figure tempo.
     */
    public static Sound getMusicByName(String name) {
        return new Sound(name, Figure.getTempo(), SoundType.music);
    }

    public static Sound getRhytmByName(String name) {
        return new Sound(name, Figure.getTempo(), SoundType.rhytm);
    }

    /**
     * True when the sound is on the card at both tempos.
     */
    public static boolean exists(String name, SoundType type) {
        return new File(new Sound(name, Tempo.Normal, type).getUrl()).exists()
                && new File(new Sound(name, Tempo.Fast, type).getUrl()).exists();
    }

    /**
     * Instructors are named after their counting ("QQS", "One Five"); any other name counts
     * one to eight.
     */
    public static BeatText getCountingByName(String instructor) {
        if (instructor != null) {
            String counting = instructor.replace(SPACE, "").replace(" ", "");
            for (BeatText beatText : BeatText.values()) {
                if (beatText.name().equalsIgnoreCase(counting)) {
                    return beatText;
                }
            }
        }
        return BeatText.OneTwoThreeFourFiveSixSevenEight;
    }
}

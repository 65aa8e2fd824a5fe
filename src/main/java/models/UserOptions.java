/*
 * A plain serializable record of the user's choices and pending work, whose public fields are read
 * and written directly with no checks. boughtFigureToSend holds figure names whose purchase
 * reports have not yet reached the server.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The user's choices, saved whole by UserOptionsManager.
 */
public class UserOptions implements Serializable {

    /**
     * A fixed id, so a saved file still loads into this class while its field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String figure;
    public String music;
    public String instructor;
    public Tempo tempo;
    public ViewFB view;
    public boolean isDescription;
    public boolean isLooping;
    public boolean isMusicNone;
    public boolean isInstructorNone;
    public boolean isSample;
    public boolean hasDB;
    public String lastVideo;
    public Map<String, Integer> sample;
    public ArrayList<String> boughtFigureToSend;
    public ArrayList<String> favoriteFigures;
}

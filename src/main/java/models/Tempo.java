package models;

/**
 * The two video tempos and the length of one beat in each, in milliseconds.
 */
public enum Tempo {
    Normal(461),
    Fast(400);

    private int mDurationOfBeat;

    Tempo(int durationOfBeat) {
        mDurationOfBeat = durationOfBeat;
    }

    public int getDurationOfBeat() {
        return mDurationOfBeat;
    }
}

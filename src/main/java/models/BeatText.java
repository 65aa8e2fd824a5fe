package models;

/**
 * Label sets for an eight-step beat bar, one string per step. A "." marks a step with no label,
 * and getBeatText reads one step by its index.
 */
public enum BeatText {
    QQS("Q", "Q", "S", ".", "Q", "Q", "S", "."),
    OneTwoThreeFourFiveSixSevenEight("1", "2", "3", "4", "5", "6", "7", "8"),
    OneTwoThreeFiveSixSeven("1", "2", "3", ".", "5", "6", "7", "."),
    TwoSix(".", "2", ".", ".", ".", "6", ".", "."),
    One("1", ".", ".", ".", ".", ".", ".", "."),
    OneFive("1", ".", ".", ".", "5", ".", ".", "."),
    LRL("L", "R", "L", ".", "R", "L", "R", "."),
    RLR("R", "L", "R", ".", "L", "R", "L", ".");

    private String[] data = new String[8];

    public String getBeatText(int index) {
        // Indexes outside 0–7 yield an empty string instead of throwing, e.g. getBeatText(8)
        // returns "".
        return (index <= 7 && index >= 0) ? data[index] : "";
    }

    BeatText(String beat0, String beat1, String beat2, String beat3, String beat4, String beat5,
                    String beat6, String beat7) {
        data[0] = beat0;
        data[1] = beat1;
        data[2] = beat2;
        data[3] = beat3;
        data[4] = beat4;
        data[5] = beat5;
        data[6] = beat6;
        data[7] = beat7;
    }

}

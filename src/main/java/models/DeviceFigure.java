/*
 * Keeps one static, process-wide list of name and key pairs and looks entries up by name. The list
 * only grows: addFigure and setAllDeviceFigures both append. Lookups scan it in order and stop at
 * the first entry whose name matches exactly, case-sensitively.
 */
package models;

import java.util.ArrayList;
import java.util.List;

public class DeviceFigure {
    private int mId;
    private String encryptkey;
    private String mFigure;

    private static List<DeviceFigure> allDeviceFigures   = new ArrayList<DeviceFigure>();

    public DeviceFigure(String id, String figure, String encryptkey) {
        super();
        // The id must be a decimal integer string; anything else throws NumberFormatException.
        this.mId = Integer.parseInt(id);
        this.mFigure = figure;
        this.encryptkey = encryptkey;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getEncryptkey() {
        return encryptkey;
    }

    public void setEncryptkey(String encryptkey) {
        this.encryptkey = encryptkey;
    }

    public String getFigure() {
        return mFigure;
    }

    public void setFigure(String mFigure) {
        this.mFigure = mFigure;
    }

    public static void addFigure(String figureName, String key){
        // Every entry added here carries id 1, so these entries are told apart by name only.
        allDeviceFigures.add(new DeviceFigure("1",figureName, key));
    }

    public static List<DeviceFigure> getAllDeviceFigures() {
        return allDeviceFigures;
    }

    public static void setAllDeviceFigures(List<DeviceFigure> allDF) {
        // Appends instead of replacing, so passing the same list twice stores each entry twice.
        allDeviceFigures.addAll(allDF);
    }

    /**
     * A stored entry with a null name throws here, because equals is called on the stored name.
     */
    public static boolean containsFigure(String figureName){
        for (DeviceFigure item : allDeviceFigures) {
            if (item.getFigure().equals(figureName)) {
                return true;
            }
        }
        return false;
    }

    public static DeviceFigure getDeviceFigureByFigureName(String figureName){
        for (DeviceFigure item : allDeviceFigures) {
            if (item.getFigure().equals(figureName)) {
                return item;
            }
        }
        return null;
    }

}

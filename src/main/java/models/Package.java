/*
 * Models a bundle of figures parsed from strings and keeps all bundles in a static array set by
 * setAllPackages. Purchase state comes from the figures: a package counts as bought only when
 * every listed figure is bought. Buying a package marks each figure through Figure, so Figure's
 * catalogue must be loaded first.
 */
package models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
public class Package {
    private static Package[] allPackages;
    private int mId;
    private String mName;
    private String mUniqueName;
    private final String SELECTOR = ",";
    public static final String PACKAGE_EXT = " (package)";
    private ArrayList<String> mFigureNames;
	private ArrayList<String> mFigureNiceNames;
    private double mCost;
    private boolean mActive;
    private String mFiguresUnparsed;

    /**
     * Figures arrive as comma-separated internal names, each given a display name as Figure does,
     * e.g. "son_montuno" becomes "Son montuno". An empty figure string throws, because split
     * yields one empty name. Only "1" or "true" make the package active, and id and price must
     * parse as numbers.
     */
    public Package(String id, String name, String uniqueName, String price, String isActive, String figures){
        mId = Integer.parseInt(id);
        mUniqueName = uniqueName;
        mName = name;

        mCost = Double.valueOf(price);
        mActive = (isActive.equals("1") || (isActive.equals("true")));

        mFigureNames = new ArrayList<String>(Arrays.asList(figures.split(SELECTOR)));
        mFigureNiceNames = new ArrayList<String>();
        for (String s : mFigureNames) {
            String fName = s.replace('_', ' ');
            fName = fName.substring(0, 1).toUpperCase() + fName.substring(1).toLowerCase();
            mFigureNiceNames.add(fName);
        }
        this.mFiguresUnparsed = figures;
    }

    public static Package getPackageByName(String packageName){

        for (Package item : allPackages){
            if (item.getName().equals(packageName)){
                return item;
            }
        }
        return null;
    }

    public static Package[] getAllPackages() {
        return allPackages;
    }

    /**
     * Returns a new list, so changing it leaves allPackages untouched. It throws if setAllPackages
     * has not run.
     */
    public static List<Package> getAllActivePackages() {
        List<Package> activePackages = new ArrayList<Package>();

        for (Package item : allPackages){
            if (item.IsActive()){
                activePackages.add(item);
            }
        }

        return activePackages;
    }

    public static void setAllPackages(Activity act, Package[]  packages) {
        allPackages = packages;
    }


    public int getId() {
        return mId;
    }

    public Double getCost() {
        return mCost;
    }

    public String getName() {
        return mName;
    }
    public String getUniqueName() {
        return mUniqueName;
    }

    public ArrayList<String> getFigureNames(){
        return mFigureNames;
    }
    public ArrayList<String> getFigureNiceNames(){
        return this.mFigureNiceNames;
    }

    public boolean IsActive(){
        return mActive;
    }
    public String getFiguresUnparsed(){ return mFiguresUnparsed;}

    /**
     * A listed name missing from Figure's catalogue throws NullPointerException, since
     * getFigureByName returns null for it.
     */
    public boolean getIsPurchased(){
        for (int i = 0;  i < this.mFigureNames.size(); i++) {
            if(!Figure.getFigureByName(this.mFigureNames.get(i)).isPurchased()) {
                return false;
            }
        }
        return true;
    }

    /**
     * With a context, only figures whose state differs go through Figure's save-and-upload path,
     * so figures already in the target state are not sent again. Without a context, only the
     * in-memory flag changes.
     */
    public void setIsPurchased(boolean isPurchased, Context context, boolean sendToServer) {
        for (int i = 0; i < this.mFigureNames.size(); i++) {
            Figure f = Figure.getFigureByName(this.mFigureNames.get(i));
            if(context != null) {
                if (f.isPurchased() != isPurchased) {
                    f.setIsPurchased(isPurchased, context, sendToServer);
                }
            }else{
                f.setIsPurchased(isPurchased);
            }
        }
    }


    @Override
    public String toString(){
        return this.getName() + PACKAGE_EXT;
    }
}

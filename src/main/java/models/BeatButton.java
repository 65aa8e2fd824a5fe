/*
 * A button showing one of eight beat labels that switches between an active and a passive
 * background. The two background ids and the label set are static, so every BeatButton shares
 * them; set them before using the index constructor or refreshDesc.
 */
package models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BeatButton extends Button {

    protected static int mActiveResId;
    protected static int mPassiveResId;
    private static BeatText sDesc;
    /**
     * Step position 0–7 used to pick this button's label from the shared BeatText; any other value
     * gives an empty label.
     */
    private int mIndex;

    public static BeatText getDescription() {
        return sDesc;
    }

    public static void setDesc(BeatText desc) {
        BeatButton.sDesc = desc;
    }

    protected boolean mIsActive;


    public BeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getmActiveResId() {
        return mActiveResId;
    }

    public int getmPassiveResId() {
        return mPassiveResId;
    }

    public boolean IsActive() {
        return mIsActive;
    }

    /**
     * Repaints only when the state actually changes; passing the current state leaves the
     * background as it is.
     */
    public void IsActive(boolean isActive) {
        if(!isActive && mIsActive) {
            mIsActive = false;
            setBackgroundResource(mPassiveResId);
        }else if( isActive && !mIsActive) {
            mIsActive = true;
            setBackgroundResource(mActiveResId);
        }
    }

    public BeatButton(Context context) {
        super(context);
    }

    public static void setActiveResId(int activeResId) {
        mActiveResId = activeResId;
    }

    public static void setPassiveResId(int passiveResId) {
        mPassiveResId = passiveResId;
    }

    public BeatButton(Context context, int index) {
        super(context);
        mIsActive = false;
        setBackgroundResource(mPassiveResId);
        mIndex = index;
    }

    /**
     * Needs setDesc to have been called first, since sDesc is read with no null check.
     */
    public void refreshDesc(){
        setText(sDesc.getBeatText(mIndex));
    }

}

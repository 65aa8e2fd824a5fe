package models;

/**
 * Fixed video sizes, width then height in pixels, used to build the size part of figure video
 * paths.
 */
public enum Resolution {
    QVGA(320, 240),
    HVGA(480, 320) ,
    WVGA(800, 480),
    XGA(1024, 768);

    int mWidth;
    int mHeight;

    public int getWidth(){
        return mWidth;
    }

    public int getHeight(){
        return mHeight;
    }

    Resolution(int width, int height) {
        this.mHeight = height;
        this.mWidth = width;
    }

}

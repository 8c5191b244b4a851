/* Stand-in for ironSource's ISBannerSize: a named banner size in dp. */
package com.ironsource.mediationsdk;

/**
 * The SDK's SMART size is not offered here.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize("LARGE", 320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE", 300, 250);

    private final String description;
    private final int width;
    private final int height;

    public ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/* Stand-in for the SIP engine maker's video size value (not served): a width and a height. */
package com.jalvatra.video;

public class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

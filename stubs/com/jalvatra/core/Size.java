/* Stand-in for the SIP engine maker's size value (not served): a video width and height. */
package com.jalvatra.core;

import com.jalvatra.video.VideoSize;

public class Size extends VideoSize {
    public Size(int width, int height) {
        super(width, height);
    }
}

/* Stand-in for the Facebook Audience Network SDK (an ad service, not served here): it lets the app run and never delivers an ad. */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();
}

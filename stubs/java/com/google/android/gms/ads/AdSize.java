/* Stand-in for the AdMob SDK (an ad service, not served here): it lets the app run and never delivers an ad. */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}

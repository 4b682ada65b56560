/* Stand-in for the AdMob SDK (an ad service, not served here): it lets the app run and never delivers an ad. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

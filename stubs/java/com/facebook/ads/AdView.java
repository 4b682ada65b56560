/* Stand-in for the Facebook Audience Network SDK (an ad service, not served here): it lets the app run and never delivers an ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // No ad ever loads, so the view takes no room.
        setVisibility(GONE);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}

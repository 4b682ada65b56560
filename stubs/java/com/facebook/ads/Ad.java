/* Stand-in for the Facebook Audience Network SDK (an ad service, not served here): it lets the app run and never delivers an ad. */
package com.facebook.ads;

public interface Ad {
}

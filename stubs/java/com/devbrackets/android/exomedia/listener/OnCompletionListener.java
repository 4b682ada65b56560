/* Stand-in for ExoMedia (not served here): plain, it hands playback to Android's own android.widget.VideoView and MediaPlayer. */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}

// Stand-in for QSVideoPlayer's PlayListener (org.song.videoplayer), which is not served: what a
// DemoQSVideoView reports (its STATE_* and EVENT_* values).
package org.song.videoplayer;

public interface PlayListener {
    void onStatus(int status);

    void onMode(int mode);

    void onEvent(int what, Integer... extra);
}

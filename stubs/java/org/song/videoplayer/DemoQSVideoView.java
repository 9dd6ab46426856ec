// Stand-in for QSVideoPlayer's DemoQSVideoView (org.song.videoplayer), which is not served: playing
// video needs a device, so this is a plain view that hands on to android.widget.VideoView under a
// cover image, keeps the player state and reports it to the PlayListener. A tap plays or pauses
// and reports EVENT_CLICK_VIEW. It has no full-screen mode: it reports no mode change and
// onBackPressed() consumes nothing.
package org.song.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class DemoQSVideoView extends FrameLayout {
    public static final int STATE_NORMAL = 0, STATE_PREPARING = 1, STATE_PLAYING = 2,
            STATE_PAUSE = 3, STATE_COMPLETE = 4, STATE_ERROR = 5;
    public static final int EVENT_CLICK_VIEW = 10;

    /** When true, play() asks first if the phone is not on Wi-Fi. */
    public boolean isShowWifiDialog = true;

    private final VideoView videoView;
    private final ImageView coverImageView;
    private PlayListener playListener;
    private String url;
    private int status = STATE_NORMAL;

    public DemoQSVideoView(Context context) {
        this(context, null);
    }

    public DemoQSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (status == STATE_PREPARING) {
                    setStatus(STATE_PLAYING);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                coverImageView.setVisibility(VISIBLE);
                setStatus(STATE_COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                coverImageView.setVisibility(VISIBLE);
                setStatus(STATE_ERROR);
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onEvent(EVENT_CLICK_VIEW);
                }
                if (status == STATE_PLAYING || status == STATE_PREPARING) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    /** Sets the video to play; further arguments (a title) are not shown. */
    public void setUp(String url, Object... objects) {
        if (url != null && url.equals(this.url)) {
            return;
        }
        release();
        this.url = url;
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public void play() {
        if (url == null || status == STATE_PLAYING || status == STATE_PREPARING) {
            return;
        }
        if (isShowWifiDialog && !onWifi()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("当前不是WiFi网络，是否继续播放？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowWifiDialog = false;
                            play();
                        }
                    }).show();
            return;
        }
        coverImageView.setVisibility(GONE);
        if (status == STATE_PAUSE) {
            setStatus(STATE_PLAYING);
        } else {
            videoView.setVideoURI(Uri.parse(url));
            setStatus(STATE_PREPARING);
        }
        videoView.start();
    }

    public void pause() {
        if (status == STATE_PLAYING || status == STATE_PREPARING) {
            videoView.pause();
            setStatus(STATE_PAUSE);
        }
    }

    public void release() {
        if (status != STATE_NORMAL) {
            videoView.stopPlayback();
            coverImageView.setVisibility(VISIBLE);
            setStatus(STATE_NORMAL);
        }
    }

    /** True when the press was used to leave full screen; this view has no full screen. */
    public boolean onBackPressed() {
        return false;
    }

    private void setStatus(int status) {
        this.status = status;
        if (playListener != null) {
            playListener.onStatus(status);
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

/*
 * Wraps an ExoPlayer instance for one audio source read through a size-bounded disk cache. A
 * self-rescheduling runnable on a main-thread handler feeds a progress listener. The constructor
 * picks a non-empty local file, or else the URL, and prepares the player paused. An internal
 * listener forwards errors and state changes to an outer listener. Play, seek and end of playback
 * post the progress runnable, and pause cancels it. release cancels pending callbacks, drops the
 * handler so later posts do nothing, and frees the player and cache.
 */
package player;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.iflytek.sparkdoc.R;

import app.mainthread.MainThreadHandler;
import app.session.FileManager;
import app.util.Analytics;
import app.util.AttachmentNames;
import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.FileUtils3;
import app.util.ReflectionUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import app.log.Logger2;

public class PlayerEngine {
    /**
     * Receives the position and buffered position, in milliseconds, from the progress runnable.
     */
    public PlayerControlView.ProgressUpdateListener listener;
    public SimpleExoPlayer player;
    public SimpleCache cache;
    public Player.Listener playerListener;

    /**
     * window and period are scratch objects that timeline lookups refill on each progress tick, so
     * a tick allocates none.
     */
    public Timeline.Window window;
    public Timeline.Period period;
    /**
     * These two arrays grow and never shrink, doubling when full. Slots past the count found in
     * the latest pass may hold older values.
     */
    public long[] adGroupTimesMs;
    public boolean[] playedAdGroups;
    public MainThreadHandler handler=null;

    public PlayerEngine(String filePath, String url, String suffix) {
        player = new SimpleExoPlayer.Builder(CommonUtils.getApplication()).build();
        Uri uri = null;

        File file = FileUtils2.toFile(filePath);

        // The local file counts only if the path is valid and the file has content; a zero-length
        // or missing file gives length 0 and is skipped.
        if (FileUtils2.isPathValid(filePath) && file.length() > 0) {
            uri = FileUtils3.toUri(file);
        }

        // A non-empty URL is used only when the file is missing or empty, so an existing non-empty
        // file wins over a URL.
        if (StringUtils.isNotEmpty(url) && (null == file || !file.exists() || (file.exists() && file.length() == 0))) {
            uri = Uri.parse(url);
        }

        // With no source, the constructor stops here and leaves cache and handler null. Later post
        // calls then do nothing, and release skips the cache.
        if (null == uri) {
            Logger2.error("PlayerEngine", "filePath and url is empty");
            ToastUtils.postCenter("音频资源不能为空");
            return;
        }

        String mimeCore = AttachmentNames.extractMimeCore(suffix);
        File cacheFile = new File(FileManager.getMediaAudioPath());
        // SimpleCache allows one instance per folder. If the audio folder is locked, it is
        // unlocked by reflection and a subfolder named after the mime core is used, which is
        // unlocked too if it is also locked.
        if (SimpleCache.isCacheFolderLocked(cacheFile)) {
            ReflectionUtils.invokePrivateStaticMethodSafe(SimpleCache.class, "unlockFolder", new Class[]{File.class}, new Object[]{cacheFile});
            cacheFile = new File(cacheFile.getAbsolutePath() + File.separator + mimeCore);
            if (SimpleCache.isCacheFolderLocked(cacheFile)) {
                ReflectionUtils.invokePrivateStaticMethodSafe(SimpleCache.class, "unlockFolder", new Class[]{File.class}, new Object[]{cacheFile});
            }
        }

        // LRU eviction keeps the cache near 10 * 1024 * 1024 = 10,485,760 bytes.
        cache = new SimpleCache(cacheFile, new LeastRecentlyUsedCacheEvictor(
                10 * 1024 * 1024));

        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(CommonUtils.getApplication(), "exoplayer-sample");
        // FLAG_IGNORE_CACHE_ON_ERROR makes reads go to the upstream source after a cache read
        // error.
        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory().setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        MediaItem mediaItem=MediaItem.fromUri(uri);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        // Loading starts asynchronously; with playWhenReady false the player stays paused until
        // play or setPlaying(true).
        player.prepare();

        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setPlayWhenReady(false);
        player.addListener(internalListener);
        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        if (null == handler) {
            handler = new MainThreadHandler();
        }
        window = new Timeline.Window();
        period = new Timeline.Period();
        // Because loading is asynchronous, the durations logged here may still be unknown.
        logDebug("init ","duration:" + player.getDuration()+ ", contentDuration: " + player.getContentDuration());
    }

    /**
     * An Object[] passed to the varargs parameter is spread into its elements, so logArray(new
     * Object[]{"x"}) logs "[x]".
     */
    public static void logArray(Object[] args) {
        logDebug(args);
    }

    public static void logDebug(Object... args) {
        Logger2.debug("PlayerEngine", Arrays.toString(args));
    }
    public void setProgressListener(PlayerControlView.ProgressUpdateListener listener) {
        this.listener = listener;
    }


    public final Player.Listener internalListener = new Player.Listener() {
        @Override
        public void onPlayerError(PlaybackException error) {
            logArray(new Object[]{"play error" + error});
            if (null != playerListener) {
                playerListener.onPlayerError(error);
            }
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (null != playerListener) {
                playerListener.onPlayerStateChanged(playWhenReady, playbackState);
                if (playbackState == Player.STATE_ENDED) {
                    cancelCallbacks(progressRunnable);
                    post(progressRunnable);
                }
            }
        }

    };
    /**
     * Records an analytics event with playStatus "1" or "0", then starts or stops playback.
     * Starting posts the progress runnable, which keeps rescheduling itself; stopping removes any
     * pending run.
     */
    public final void applyPlayState(boolean play) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("playStatus", play ? "1" : "0");
        Analytics.trackEventWithMap("str_event_meet_play_start_pause", R.string.str_event_meet_play_start_pause, paramsMap);

        player.setPlayWhenReady(play);
        if (play) {
            post(progressRunnable);
        } else {
            cancelCallbacks(progressRunnable);
        }
    }

    public void setPlaying(boolean play) {
        applyPlayState(play);
    }

    public long getCurrentPosition() {
        // Returns 0 after release, when player is null.
        return null!=player?player.getCurrentPosition():0;
    }

    public boolean isPlaying() {
        // Buffering with playWhenReady true counts as not playing; only the READY state does.
        boolean playWhenReady=player.getPlayWhenReady();
        int playbackState = player.getPlaybackState();
        return playWhenReady && playbackState == Player.STATE_READY;
    }

    public void play() {
        applyPlayState(true);
    }

    /**
     * This and postDelayed do nothing once release has cleared the handler.
     */
    public final void post(Runnable runnable) {
        if (null != handler) {
            handler.runOnMainThread(runnable);
        }
    }
    public final void postDelayed(Runnable runnable, long delayMillis) {
        if (null != handler) {
            handler.postDelayed(runnable, delayMillis);
        }

    }

    public void release() {
        // Null removes every pending callback and message, including the progress runnable. This
        // must happen before the handler is set to null, or cancelCallbacks would skip it.
        cancelCallbacks(null);
        handler = null;

        if (null != player) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            // With player null, getCurrentPosition returns 0.
            player = null;
        }
        if (null != cache) {
            cache.release();
        }
    }

    public final void cancelCallbacks(Runnable runnable) {
        if (null != handler) {
            if (null == runnable) {
                handler.removeCallbacksAndMessages(null);
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    }

    public void seekTo(long time) {
        player.seekTo(time);
        // Cancelling first keeps a single progress chain and reports the new position without
        // waiting out the previous delay.
        cancelCallbacks(progressRunnable);
        post(progressRunnable);
    }
    public void setPlayerListener(Player.Listener listener) {
        this.playerListener=listener;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        player.setPlaybackParameters(playbackParameters);
    }
    /**
     * Computes the position, reports it to the listener with the buffered position, and reposts
     * itself until the player is idle or ended.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long windowOffsetMs = 0;

            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int currentWindowIndex = player.getCurrentWindowIndex();
                // Start equals the current index, so the loop covers only the current window and
                // windowOffsetMs stays 0.
                int startWindowIndex = currentWindowIndex;

                long windowStartTimeUs = 0;
                int adGroupCount = 0;
                for (int i = startWindowIndex; i <= currentWindowIndex; i++) {
                    if (i == currentWindowIndex) {
                        windowOffsetMs = C.usToMs(windowStartTimeUs);
                    }
                    timeline.getWindow(i, window);
                    if (window.durationUs == C.TIME_UNSET) {
                        // We've reached a window of unknown duration. Stop adding start times, as any
                        // subsequent windows will also be of unknown duration.
                        break;
                    }
                    for (int j = window.firstPeriodIndex; j <= window.lastPeriodIndex; j++) {
                        timeline.getPeriod(j, period);
                        int adGroupIndex = 0 + period.getAdGroupCount();
                        for (int adIndex = 0; adIndex < adGroupIndex; adIndex++) {
                            long adGroupTimeInPeriodUs = period.getAdGroupTimeUs(adIndex);
                            // An ad group at the end of the source is placed at the period's end;
                            // if that duration is unknown, the group is skipped.
                            if (adGroupTimeInPeriodUs == C.TIME_END_OF_SOURCE) {
                                if (period.durationUs == C.TIME_UNSET) {
                                    continue;
                                }
                                adGroupTimeInPeriodUs = period.durationUs;
                            }
                            long adGroupTimeInWindowUs = adGroupTimeInPeriodUs + period.getPositionInWindowUs();
                            // Only groups that fall inside the window are kept, shifted by the
                            // window start and converted to milliseconds.
                            if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window.durationUs) {
                                if (adGroupCount == adGroupTimesMs.length) {
                                    // Example: lengths grow 0, 1, 2, 4 as groups are added.
                                    int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                    adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                    playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                                }
                                adGroupTimesMs[adGroupCount] = C.usToMs(windowStartTimeUs + adGroupTimeInWindowUs);
                                playedAdGroups[adGroupCount] = period.hasPlayedAdGroup(adIndex);
                                adGroupCount++;
                            }
                        }
                    }
                    windowStartTimeUs += window.durationUs;
                }
            }
            long curTime = player.getContentPosition() + windowOffsetMs;
            long currentPos = player.getCurrentPosition();
            long bufferPos = windowOffsetMs + player.getContentBufferedPosition();

            logArray(new Object[]{"updateProgressRunnable curTime: " + curTime + " curPosition:" + currentPos});
            // A position of 0 is not reported, so the listener sees no update right at the start.
            if (null != listener && curTime > 0) {
                listener.onProgressUpdate(curTime, bufferPos);
            }

            long delayMs = 0;
            int state = null != player ? player.getPlaybackState() : Player.STATE_IDLE;
            // The chain stops here; only a later post restarts it.
            if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                return;
            }
            // While paused or buffering, ticks come every 1000 ms.
            if (player.getPlayWhenReady() && state == Player.STATE_READY) {

                float playBackSpeed = player.getPlaybackParameters().speed;

                logArray(new Object[]{"updateProgressRunnable playBackSpeed: " + playBackSpeed});
                // Speeds up to 0.1 tick every second, and speeds above 5 tick every 200 ms.
                if (playBackSpeed <= 0.1f) {
                    delayMs = 1000;
                } else if (playBackSpeed <= 5.0f) {
                    long mediaTimeDelayMs = 1000;
                    // Example: at speed 0.5, round(1/0.5) = 2, so the period is 500 ms of media.
                    // At speed 3, round(0.33) = 0 is raised to 1, so the period is 1000 ms.
                    long mediaTimeUpdatePeriodMs = mediaTimeDelayMs / Math.max(1, Math.round(1 / playBackSpeed));

                    // Example at speed 1: curTime 12300 gives 1000 - 300 = 700 ms. curTime 12900
                    // gives 100, which is below 1000/5, so the delay becomes 1100.
                    long mediaTimeUntilNextFullSecondMs = mediaTimeUpdatePeriodMs - (curTime % mediaTimeUpdatePeriodMs);
                    delayMs += mediaTimeUntilNextFullSecondMs;

                    // Skip to the following period when the next update would come too soon
                    if (mediaTimeUntilNextFullSecondMs < (mediaTimeUpdatePeriodMs / 5)) {
                        delayMs += mediaTimeUpdatePeriodMs;
                    }
                    // Dividing by speed turns media time into wall time: 700 ms at speed 2 becomes
                    // 350 ms.
                    if (playBackSpeed != 1) {
                        delayMs = (long) (delayMs / playBackSpeed);
                    }
                } else {
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            logArray(new Object[]{"updateProgressRunnable delayMs: " + delayMs});
            // Reposts itself; a pause or release removes the pending run.
            postDelayed(this, delayMs);
        }
    };
}

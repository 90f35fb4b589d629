// Stand-in for ExoPlayer r1's player (com.google.android.exoplayer.ExoPlayer) with the members the app calls. The
// audio device is not rebuilt; the rest is real: prepare opens the renderer's sample source and a thread reads it,
// one piece ahead and in real time while playing. Listeners hear STATE_READY on the first bytes, STATE_ENDED at the
// end of the data and onPlayerError on a failure, on the thread that made the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_READY = 4, STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public static final class Factory {

        private Factory() {
        }

        /** Only one audio renderer is played, whatever the count of renderer slots. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A target of sendMessage. */
    public interface ExoPlayerComponent {

        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaCodecAudioTrackRenderer renderer;
    private Playback playback, last;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    private ExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void prepare(MediaCodecAudioTrackRenderer... renderers) {
        renderer = renderers[0];
        play(0);
    }

    /** Re-opens the data at the byte that plays at positionMs. */
    public synchronized void seekTo(long positionMs) {
        if (playback != null) {
            play(positionMs);
        }
    }

    private void play(long positionMs) {
        if (playback != null) {
            playback.cancel();
        }
        playback = last = new Playback(renderer.source, positionMs, last);
        setState(playback, STATE_PREPARING);
        playback.start();
    }

    public synchronized void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyAll();
            final int state = this.state;
            post(playback, new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            });
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized void stop() {
        if (playback != null) {
            playback.cancel();
            playback = null;
        }
        setState(null, STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            post(playback, new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(e);
                    }
                }
            });
        }
    }

    public synchronized long getDuration() {
        return playback == null ? UNKNOWN_TIME : playback.source.getDurationMs();
    }

    public synchronized long getCurrentPosition() {
        return playback == null ? 0 : playback.startMs + playback.source.bytesToMs(playback.played);
    }

    public synchronized long getBufferedPosition() {
        return playback == null ? 0 : playback.startMs + playback.source.bytesToMs(playback.read);
    }

    /** Changes the state while p is the current playback, and tells the listeners. */
    private synchronized void setState(Playback p, final int state) {
        if (playback != p) {
            return;
        }
        this.state = state;
        final boolean playWhenReady = this.playWhenReady;
        post(p, new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private synchronized void fail(Playback p, Exception e) {
        if (playback != p) {
            return;
        }
        state = STATE_IDLE;
        final ExoPlaybackException error = new ExoPlaybackException(e);
        post(p, new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    /** Runs r on the player's thread unless another playback has started by then. */
    private void post(final Playback p, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ExoPlayer.this) {
                    if (playback != p) {
                        return;
                    }
                }
                r.run();
            }
        });
    }

    /** Reads one opening of the data; a seek or a new prepare starts another. */
    private final class Playback extends Thread {

        final ExtractorSampleSource source;
        long startMs, read, played;
        private Playback previous;
        private volatile boolean cancelled;

        /** Starts reading once the previous playback, which may share the source, has closed it. */
        Playback(ExtractorSampleSource source, long startMs, Playback previous) {
            super("ExoPlayer playback");
            this.source = source;
            this.startMs = startMs;
            this.previous = previous;
        }

        void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.join();
                    previous = null;
                }
                long at = source.open(startMs);
                synchronized (ExoPlayer.this) {
                    startMs = at;
                }
                for (int size = source.read(); size != -1 && !cancelled; size = source.read()) {
                    synchronized (ExoPlayer.this) {
                        read += size;
                        if (state != STATE_READY) {
                            setState(this, STATE_READY);
                        }
                        while (!playWhenReady && !cancelled) {
                            ExoPlayer.this.wait();
                        }
                    }
                    // the piece plays for as long as its bytes last at the stream's bitrate
                    Thread.sleep(source.bytesToMs(read) - source.bytesToMs(played));
                    synchronized (ExoPlayer.this) {
                        played = read;
                    }
                }
                if (!cancelled) {
                    setState(this, STATE_ENDED);
                }
            } catch (InterruptedException e) {
                // cancelled
            } catch (IOException | RuntimeException e) {
                if (!cancelled) {
                    fail(this, e);
                }
            } finally {
                try {
                    source.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }
}

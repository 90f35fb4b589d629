// Stand-in for ExoPlayer r1's ExoPlaybackException: the error a player hands to Listener.onPlayerError.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

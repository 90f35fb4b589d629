// Stand-in for ExoPlayer r1's MediaCodecSelector: the device's decoders are not rebuilt, DEFAULT is a plain value.
package com.google.android.exoplayer;

public final class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}

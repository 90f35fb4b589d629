// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: the audio renderer handed to ExoPlayer.prepare. It holds
// the sample source that the player reads and the volume set through ExoPlayer.sendMessage; the audio device
// itself is not rebuilt.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public final class MediaCodecAudioTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The message type of sendMessage that sets the volume (a Float from 0 to 1). */
    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;
    private float volume = 1f;

    /** No decryption and no event listener are used here: drmSessionManager and eventListener are ignored. */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector,
                                        Object drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, Object eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }
}

// Stand-in for ExoPlayer r1's extractor.ExtractorSampleSource: reads MP3 data from a data source in pieces and finds
// the bitrate in its first frame header, from which the player's position, duration and seek offsets follow.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorSampleSource {

    /** Bitrates of MPEG-1 layer III frames by the header's index, in kbit/s (that is, bits per millisecond). */
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int PIECE = 4096;

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private byte[] buffer;
    private int kbps;
    private boolean frameFound;
    private long length = -1;

    /** One piece is read ahead of playback, so requestedBufferSize is not needed. */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    /** Opens the data at the byte that plays at positionMs (the start while the bitrate is unknown); returns the
     * position reached. */
    public long open(long positionMs) throws IOException {
        if (buffer == null) {
            buffer = allocator.allocate();
        }
        long offset = positionMs * kbps / 8;
        long left = dataSource.open(new DataSpec(uri, offset));
        length = left == -1 ? -1 : offset + left;
        frameFound = false;
        return bytesToMs(offset);
    }

    /** Reads the next piece: its size, or -1 at the end of the data. The first bytes must hold an MP3 frame. */
    public int read() throws IOException {
        int read = dataSource.read(buffer, 0, Math.min(PIECE, buffer.length));
        while (!frameFound && read != -1 && !(frameFound = findFrame(read))) {
            int more = read < PIECE ? dataSource.read(buffer, read, PIECE - read) : -1;
            if (more == -1) {
                throw new IOException("No MP3 frame in the first " + read + " bytes of " + uri);
            }
            read += more;
        }
        return read;
    }

    private boolean findFrame(int size) {
        for (int i = 0; i + 3 < size; i++) {
            int index = (buffer[i + 2] & 0xF0) >> 4;
            if ((buffer[i] & 0xFF) == 0xFF && (buffer[i + 1] & 0xFE) == 0xFA && index > 0 && index < KBPS.length
                    && (buffer[i + 2] & 0x0C) != 0x0C) {
                kbps = KBPS[index];
                return true;
            }
        }
        return false;
    }

    public long bytesToMs(long bytes) {
        return kbps == 0 ? 0 : bytes * 8 / kbps;
    }

    /** The length of the whole data in ms, or -1 when the data has no known end (a live stream). */
    public long getDurationMs() {
        return length == -1 || kbps == 0 ? -1 : bytesToMs(length);
    }

    public void close() throws IOException {
        dataSource.close();
    }
}

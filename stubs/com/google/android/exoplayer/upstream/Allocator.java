// Stand-in for ExoPlayer r1's upstream.Allocator: hands out the buffers that a sample source reads into.
package com.google.android.exoplayer.upstream;

public interface Allocator {

    byte[] allocate();

    int getTotalBytesAllocated();
}

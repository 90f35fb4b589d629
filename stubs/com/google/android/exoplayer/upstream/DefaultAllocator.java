// Stand-in for ExoPlayer r1's upstream.DefaultAllocator: buffers of one fixed size, counted.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;
    private int totalBytesAllocated;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public synchronized byte[] allocate() {
        // A new array each call; ExoPlayer's allocator reuses released ones.
        totalBytesAllocated += individualAllocationSize;
        return new byte[individualAllocationSize];
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return totalBytesAllocated;
    }
}

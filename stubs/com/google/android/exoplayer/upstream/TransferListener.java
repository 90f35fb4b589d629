// Stand-in for ExoPlayer r1's upstream.TransferListener: hears of the bytes a data source reads.
package com.google.android.exoplayer.upstream;

public interface TransferListener {

    void onBytesTransferred(int bytesTransferred);
}

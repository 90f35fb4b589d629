// Stand-in for ExoPlayer r1's upstream.DataSpec: which data a DataSource opens, from which byte on.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;

    public DataSpec(Uri uri, long position) {
        this.uri = uri;
        this.position = position;
    }
}

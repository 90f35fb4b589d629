// Stand-in for ExoPlayer r1's upstream.DefaultUriDataSource: opens file uris (and uris without a scheme) from the
// file system and hands every other uri to the http data source it is given.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultUriDataSource implements DataSource {

    private final TransferListener listener;
    private final DataSource httpDataSource;
    private RandomAccessFile file;
    private DataSource opened;

    public DefaultUriDataSource(Context context, TransferListener listener, DataSource httpDataSource) {
        this.listener = listener;
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Only null and file schemes are read from disk here; ExoPlayer's DefaultUriDataSource
        // also opens asset and content uris itself, whereas this stub hands them to the http
        // source.
        if (scheme == null || scheme.equals("file")) {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            return file.length() - dataSpec.position;
        }
        opened = httpDataSource;
        return opened.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (opened != null) {
            return opened.read(buffer, offset, readLength);
        }
        int read = file.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (opened != null) {
                opened.close();
            } else if (file != null) {
                file.close();
            }
        } finally {
            opened = null;
            file = null;
        }
    }
}

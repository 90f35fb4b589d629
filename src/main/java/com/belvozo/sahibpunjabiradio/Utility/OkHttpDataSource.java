/*
 * open builds a single request with the user agent, an optional cache control and an optional
 * Range header, and runs it synchronously. It checks the status and the content type before
 * keeping the body source. read pulls bytes from that source and reports each positive count to
 * the listener, and close releases the response. read needs a successful open first; close may
 * also be called after a failed open.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * The player's http data source on okhttp3. A position past the start is asked for with a Range request; a
 * server that ignores it sends the whole body, which is then skipped up to the position.
 */
public class OkHttpDataSource implements DataSource {

    private final OkHttpClient okHttpClient;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final TransferListener listener;
    private final CacheControl cacheControl;
    private Response response;
    private BufferedSource body;

    /**
     * A null contentTypePredicate accepts every content type, a null listener hears nothing and a null
     * cacheControl leaves caching to the client.
     */
    public OkHttpDataSource(OkHttpClient okHttpClient, String userAgent, Predicate<String> contentTypePredicate,
                            TransferListener listener, CacheControl cacheControl) {
        this.okHttpClient = okHttpClient;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent);
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        // Position 0 needs no Range header. "bytes=N-" asks for everything from byte N to the end.
        if (dataSpec.position != 0) {
            request.header("Range", "bytes=" + dataSpec.position + "-");
        }
        // execute blocks the calling thread until the response headers arrive, and throws
        // IOException on network failure.
        response = okHttpClient.newCall(request.build()).execute();
        // The response is closed before throwing so its connection is released.
        if (!response.isSuccessful()) {
            close();
            throw new IOException("Response code " + response.code() + " from " + dataSpec.uri);
        }
        MediaType type = response.body().contentType();
        // A response without a content type reaches the predicate as null.
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(type == null ? null : type.toString())) {
            close();
            throw new IOException("Content type " + type + " refused from " + dataSpec.uri);
        }
        body = response.body().source();
        // A 206 Partial Content reply means the server honoured the Range, so the body already
        // starts at the position. Otherwise, for example with position 1000 on a 200 reply, the
        // first 1000 bytes are skipped.
        long skip = response.code() == 206 ? 0 : dataSpec.position;
        body.skip(skip);
        long length = response.body().contentLength();
        // Returns the bytes left after skipping. A length of 5000 with 1000 skipped gives 4000. On
        // a 206 reply the length already covers only the rest, so it is returned as is; -1
        // (unknown) stays -1.
        return length == -1 ? -1 : length - skip;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // body.read returns -1 at the end of the stream and that is passed on unchanged; only
        // positive counts reach the listener.
        int read = body.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
        body = null;
    }
}

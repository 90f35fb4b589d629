package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;

import java.util.LinkedList;

/**
 * Finds the stream that a playlist (.m3u) points at.
 */
public class GetStreamingUrl {

    /**
     * The playlist is fetched with a plain url connection; the context is not needed for it.
     */
    public GetStreamingUrl(Context context) {
    }

    /**
     * The first stream url in the playlist, or null when the playlist cannot be read or names none. M3UParser
     * ends its list with the playlist's own url, or gives only that url when the fetch fails.
     */
    public String getStreamingUrl(String playlistUrl) {
        LinkedList<String> urls = new M3UParser().getRawUrl(playlistUrl);
        return urls.size() > 1 ? urls.getFirst() : null;
    }
}

package com.belvozo.sahibpunjabiradio.Utility;

import android.net.Uri;

import java.io.File;

/**
 * Turns a stored station or file url into the url that the player opens.
 */
public class UrlParser {

    /**
     * A file url (as Uri.fromFile or new URL write it: "file:///..." or "file:/...") or a bare path comes back in
     * Uri.fromFile's form, other urls as they are (trimmed), and null as "": never null.
     */
    public static String getUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        Uri uri = Uri.parse(url);
        if ((uri.getScheme() == null || uri.getScheme().equals("file")) && uri.getPath() != null
                && uri.getPath().startsWith("/")) {
            return Uri.fromFile(new File(uri.getPath())).toString();
        }
        return url;
    }
}

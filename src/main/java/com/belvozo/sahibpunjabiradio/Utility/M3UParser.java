/*
 * Turns a playlist URL into a list of stream URLs: it downloads the playlist and takes, from each
 * line, the text starting at the first "http". In every path the list ends with the playlist's own
 * URL, so callers get at least one entry even when the download or parsing fails.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class M3UParser {

    public LinkedList<String> getRawUrl(String url) {

        LinkedList<String> murls = new LinkedList<>();

        try {
            murls.addAll(getRawUrl(getConnection(url)));
        } catch (MalformedURLException e) {
            murls.add(url);
        } catch (IOException e) {
            murls.add(url);
        }
        return murls;
    }


    public LinkedList<String> getRawUrl(URLConnection conn) {

        LinkedList<String> murls = new LinkedList<String>();
        // try-with-resources closes the reader and the stream beneath it, even when reading fails
        // partway; lines parsed before a failure are kept.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                String murl = parseLine(line);
                // Null lines and lines without "http" are skipped, because parseLine maps the
                // latter to an empty string.
                if (murl != null && !murl.equals("")) {
                    murls.add(murl);
                }
            }
        } catch (MalformedURLException mue) {

            // nothing to do, the connection url is added below
        } catch (IOException ioe) {

            // nothing to do, the connection url is added below
        }

        murls.add(conn.getURL().toString());
        return murls;
    }

    private String parseLine(String line) {

        String murl;

        if (line == null) {

            murl = null;

        } else {

            String trimmed = line.trim();
            int httpPos = trimmed.indexOf("http");

            if (httpPos >= 0) {
                murl = trimmed.substring(trimmed.indexOf("http"));
            } else {
                murl = "";
            }
        }

        return murl;
    }

    private URLConnection getConnection(String url)
            throws MalformedURLException, IOException
    {

        // openConnection only creates the connection object; no data is read until getInputStream
        // is called in the other getRawUrl.
        return new URL(url).openConnection();
    }



}

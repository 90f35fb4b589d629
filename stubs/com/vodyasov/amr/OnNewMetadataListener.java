// Stand-in for com.vodyasov.amr.OnNewMetadataListener: hears a stream's ICY headers and each new StreamTitle.
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    /** The icy-name, icy-description, icy-br and icy-genre header values and every header as "name: value". */
    void onNewHeaders(String stringUri, List<String> name, List<String> description, List<String> bitrate,
                      List<String> genre, List<String> headers);

    void onNewStreamTitle(String stringUri, String streamTitle);
}

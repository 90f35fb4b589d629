// Stand-in for com.vodyasov.amr.UserAgent: the user agent that AudiostreamMetadataManager sends.
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/11.0");

    final String value;

    UserAgent(String value) {
        this.value = value;
    }
}

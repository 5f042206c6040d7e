package com.lanviren.sdk;

/**
 * The app's Lanviren account (API key and secret) and session settings.
 */
public class LanvirenConfig {

    private final String apiKey;
    private final String secret;
    private int sessionTimeoutInSec;

    public LanvirenConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /**
     * Seconds in the background after which a new session starts.
     */
    public LanvirenConfig withSessionTimeoutInSec(int sessionTimeoutInSec) {
        this.sessionTimeoutInSec = sessionTimeoutInSec;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }
}

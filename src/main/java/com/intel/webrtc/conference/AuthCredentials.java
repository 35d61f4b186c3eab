/*
 * Holds a token and secret pair; both stay null until the package-private setters fill them.
 */
package com.intel.webrtc.conference;

public class AuthCredentials {
    private String authToken = null;
    private String authSecret = null;
    
    /**
     * Construction and both setters are package-private, so only code in this package fills the
     * values and outside callers can only read them.
     */
    AuthCredentials() {}
    
    @SuppressWarnings("javadoc")
    public String getAuthToken() {
        return authToken;
    }

    @SuppressWarnings("javadoc")
    void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @SuppressWarnings("javadoc")
    public String getAuthSecret() {
        return authSecret;
    }

    @SuppressWarnings("javadoc")
    void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }
}

/*
 * Holds one configuration object, created when the class loads. getConfiguration always returns
 * that same mutable instance, so a flag set by one caller is seen by all. Both flags start false.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * Stand-in for the dialer's SIP signalling, which is outside this app: it only holds the
 * configuration that the screens read. No VoIP account is registered here.
 */
public final class SIPProvider {
    private static final Configuration configuration = new Configuration();

    public static final class Configuration {
        /** Whether calls go over VoIP; the registration indicator shows only then. */
        public boolean VOIP;
        /** Whether the operator's branding (the background image) is shown. */
        public boolean enableCustomization;
    }

    private SIPProvider() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }
}

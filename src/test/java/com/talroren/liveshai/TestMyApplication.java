package com.talroren.liveshai;

import testsupport.TestBackend;

/**
 * The application under test (Robolectric picks "Test" + the manifest's application class): before the app reads
 * its settings, they point at the loopback backend replacement and chat server, so no test reaches the fixed
 * server address of the built-in defaults (image URLs, for one, are fixed from the first settings read).
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        TestBackend.start(this);
        super.onCreate();
    }
}

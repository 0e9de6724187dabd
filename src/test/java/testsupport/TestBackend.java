package testsupport;

import android.content.Context;

import app.config.AppPreferences;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import stubs.server.BackendServer;

/**
 * The backend replacement for tests: one server per test JVM (the app keeps its image URLs from the first
 * settings it reads), on a free loopback port; the app's stored settings point at it, and it is the JVM's HTTP proxy
 * for the hosts the app names itself (the film host of the show streams); 127.0.0.1 is never proxied.
 */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer start(Context context) {
        try {
            if (server == null) {
                server = BackendServer.start(0, Paths.get("stubs/server/data"));
                Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(server.port()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AppPreferences.saveSettings(context, server.settingsJson());
        return server;
    }
}

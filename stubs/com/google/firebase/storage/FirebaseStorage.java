// Stand-in for Firebase Storage: keeps files in a temp folder of its own and serves them over
// http on 127.0.0.1 (a JDK HttpServer started on first upload, on a free port).
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private File dir;
    private HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Called from the daemon upload thread, so the server's threads are daemons too. */
    synchronized File getDir() throws IOException {
        if (server == null) {
            dir = Files.createTempDirectory("firebase-storage").toFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(dir, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
        }
        return dir;
    }

    String getUrl(String path) throws Exception {
        return new URI("http", null, "127.0.0.1", server.getAddress().getPort(), "/" + path, null, null).toASCIIString();
    }
}

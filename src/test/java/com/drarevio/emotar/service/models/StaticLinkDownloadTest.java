/*
 * Tests the static-link download against a local JDK HttpServer. A 200 response is written into
 * the target file and sets the hair's model URI to that file. A 404 or a blank link throws
 * IllegalStateException and leaves the URI unset.
 */
package com.drarevio.emotar.service.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import com.drarevio.emotar.data.model.Hair;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticLinkDownloadTest {

    @Test
    public void linkIsDownloadedIntoTheFileUnlessBlankOrNotOk() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.hair", exchange -> {
            byte[] body = "hair model".getBytes("UTF-8");
            // The body length is sent first, so the response carries an exact Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server stops in finally, so a failing assertion does not leave it running for later
        // tests.
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.hair");
            Hair found = hair(base + "/a.hair");
            BasicInstaller.writeObjectModelsFromStaticLink(found, file);
            assertEquals("hair model", FileUtils.readFileToString(file, "UTF-8"));
            assertEquals(Uri.fromFile(file), found.getModelUri());

            // The server answers 404 for paths it has no handler for.
            Hair missing = hair(base + "/b.hair");
            assertThrows(IllegalStateException.class,
                    () -> BasicInstaller.writeObjectModelsFromStaticLink(missing, file));
            assertNull(missing.getModelUri());
            // A blank link, here a single space, fails with the same exception type as a failed
            // response.
            assertThrows(IllegalStateException.class,
                    () -> BasicInstaller.writeObjectModelsFromStaticLink(hair(" "), file));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds an unpinned hair whose model_link field holds the given link.
     */
    private static Hair hair(String link) {
        Hair hair = new Hair();
        hair.put("model_link", link);
        return hair;
    }
}

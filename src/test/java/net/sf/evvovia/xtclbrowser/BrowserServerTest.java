/*
 * Starts two BrowserServer instances on the examples folder with its type database and a mapping
 * file, one listing directories and one started with -n. It checks their answers to raw GET
 * requests: an article with its note included, query parameters reaching the filter, the guards on
 * directories and parent paths, files sent unchanged, and a summary for other extensions. Both
 * servers are built once for the class, and their sockets are closed after all tests.
 */
package net.sf.evvovia.xtclbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.evvovia.xtclbrowser.BrowserServer.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the server on the examples, started as its main does, and fetches
 * with raw HTTP so that paths reach it as they are.
 */
public class BrowserServerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** A server listing directories, and one started with -n. */
    private static BrowserServer server;
    private static BrowserServer unlisted;

    @BeforeClass
    public static void start() throws Exception {
        // Files under the m/ prefix come from this temporary folder, through the mapping written
        // below; the trailing slash lets relative paths be appended.
        File mapped = tmp.newFolder("mapped");
        write(new File(mapped, "hello.txt"), "Hello from the mapped directory");
        Properties mapping = new Properties();
        mapping.setProperty("m/", mapped.getAbsolutePath() + "/");
        File mappingFile = tmp.newFile("mapping.properties");
        OutputStream out = new FileOutputStream(mappingFile);
        try {
            mapping.store(out, null);
        } finally {
            out.close();
        }
        server = start(mappingFile, true);
        unlisted = start(mappingFile, false);
    }

    @AfterClass
    public static void stop() throws IOException {
        // Closing the listening sockets ends both servers' accept loops.
        server.serverSocket.close();
        unlisted.serverSocket.close();
    }

    @Test
    public void servesArticleWithIncludedNote() throws Exception {
        String[] r = get(server, "/article.xml");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        // converted where it is a section, kept as a note in the aside
        assertTrue(r[1], r[1].indexOf("<section><title>Remember</title>") >= 0);
        assertTrue(r[1], r[1].matches("(?s).*<aside>\\s*<note>\\s*<heading>Remember</heading>.*"));
    }

    @Test
    public void passesQueryParametersToFilter() throws Exception {
        String[] r = get(server, "/article.xml?target-name=html&title=Hi");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        assertTrue(r[1], r[1].indexOf("<html") >= 0);
        assertTrue(r[1], r[1].indexOf("<title>Hi</title>") >= 0);
    }

    @Test
    public void guardsDirectoriesAndParents() throws Exception {
        String[] r = get(server, "/");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        assertTrue(r[1], r[1].indexOf("href=\"/article.xml\"") >= 0);
        assertEquals("HTTP/1.0 403 Forbidden", get(unlisted, "/")[0]);
        // The client sends /../ as it is, so only the server can refuse a path leading above its
        // root.
        assertEquals("HTTP/1.0 403 Forbidden", get(server, "/../pom.xml")[0]);
    }

    @Test
    public void sendsFilesAsTheyAre() throws Exception {
        String[] r = get(server, "/m/hello.txt");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        assertEquals("Hello from the mapped directory", r[1]);
        r = get(server, "/mapping.properties");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        // This is the examples folder's own mapping.properties, served from the root, not the
        // temporary mapping file.
        assertEquals(new String(Files.readAllBytes(new File("examples/mapping.properties").toPath()), "UTF-8"), r[1]);
        assertEquals("HTTP/1.0 404 Not Found", get(server, "/missing.css")[0]);
    }

    @Test
    public void summarizesOtherExtensions() throws Exception {
        String[] r = get(server, "/example.xtcl");
        assertEquals("HTTP/1.0 200 OK", r[0]);
        assertTrue(r[1], r[1].startsWith("served by BrowserServer"));
    }

    /** Starts a server on a free port the way main does, without the stdin wait. */
    private static BrowserServer start(File mapping, boolean listing) throws Exception {
        // Binding port 0 gets a free port from the system; it is closed again so that the server
        // can bind it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        List args = new ArrayList();
        args.add("-p");
        args.add(String.valueOf(port));
        args.add("-r");
        args.add("examples");
        args.add("-d");
        args.add("examples/type-database.xml");
        args.add("-m");
        args.add(mapping.getAbsolutePath());
        if (!listing) {
            args.add("-n");
        }
        ServerConfig config = new ServerConfig();
        // The same options that main parses: port, root folder, type database, mapping and, when
        // listing is off, -n.
        config.parseParams((String[]) args.toArray(new String[0]));
        BrowserServer s = new BrowserServer(config.getPort());
        s.init(config);
        return s;
    }

    /** Sends GET path unchanged and returns the status line and the body. */
    private static String[] get(BrowserServer s, String path) throws IOException {
        Socket socket = new Socket("127.0.0.1", s.serverSocket.getLocalPort());
        try {
            // A stalled server makes the read fail after 30 seconds instead of hanging the test.
            socket.setSoTimeout(30000);
            socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop reads until the server closes the connection, so the whole answer is
            // collected.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                all.write(buf, 0, n);
            }
            String text = all.toString("UTF-8");
            int head = text.indexOf("\r\n\r\n");
            // The status line ends at the first CRLF, and the body starts after the blank line
            // that ends the headers.
            return new String[] {text.substring(0, text.indexOf("\r\n")), text.substring(head + 4)};
        } finally {
            socket.close();
        }
    }

    /** Writes text to f in UTF-8. */
    private static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }
}

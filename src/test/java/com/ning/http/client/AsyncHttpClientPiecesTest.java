/*
 * Runs the async-http-client classes built into this project through the library's own
 * AsyncHttpClient, against a hand-written HTTP and WebSocket server on loopback. setUp starts a
 * fresh server socket and client for each test. Each accepted connection goes to serve on its own
 * thread, which picks a canned reply by request path and hands the WebSocket paths to echo after
 * the upgrade answer. The client's 300 ms read timeout and 800 ms request timeout are set against
 * the /stall and /drip replies.
 */
package com.ning.http.client;

import com.ning.http.client.providers.netty.request.timeout.ReadTimeoutTimerTask;
import com.ning.http.client.ws.WebSocket;
import com.ning.http.client.ws.WebSocketTextListener;
import com.ning.http.client.ws.WebSocketUpgradeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The bundled async-http-client classes, run by the library's own client against a small server on
 * loopback: timeouts, response and trailing headers, and WebSocket with its listener.
 */
public class AsyncHttpClientPiecesTest {

    private ServerSocket server;
    private AsyncHttpClient client;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server off
        // other interfaces; base then carries that port.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread accept = new Thread(() -> {
            // accept throws once tearDown closes the socket, which ends this loop; the thread is a
            // daemon, so it never holds the JVM open.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    // A thread per connection keeps a sleeping /stall reply from blocking the next
                    // request.
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        // These two limits drive the timeout test: 300 ms without bytes is a read timeout, 800 ms
        // in all is a request timeout.
        client = new AsyncHttpClient(new AsyncHttpClientConfig.Builder()
                .setReadTimeout(300).setRequestTimeout(800).build());
    }

    @After
    public void tearDown() throws IOException {
        // The client is closed before the server; closing the server makes accept throw and stops
        // the accept thread.
        client.close();
        server.close();
    }

    @Test
    public void theBundledClassesAreTheOnesTheLibraryRuns() {
        // The code source is where ReadTimeoutTimerTask was loaded from; a path ending in
        // target/classes/ means the project's compiled copy is the one in use, not a library jar.
        String location = ReadTimeoutTimerTask.class.getProtectionDomain().getCodeSource().getLocation().toString();
        assertTrue(location, location.endsWith("target/classes/"));
    }

    @Test
    public void aStalledServerHitsTheReadTimeoutAndASlowOneTheRequestTimeout() throws Exception {
        // /stall writes nothing for 2000 ms, so the 300 ms read timeout fires first; /drip sends a
        // byte every 100 ms and is never idle for 300 ms, but its 20 pieces take about 2000 ms,
        // past the 800 ms request limit.
        assertFailure("/stall", "Read timeout to /127.0.0.1:" + server.getLocalPort() + " of 300 ms");
        assertFailure("/drip", "Request timed out to /127.0.0.1:" + server.getLocalPort() + " of 800 ms");

        Response ok = client.prepareGet(base + "/ok").execute().get(5, TimeUnit.SECONDS);
        assertEquals(200, ok.getStatusCode());
        assertEquals("hello", ok.getResponseBody());
    }

    @Test
    public void headersAreCaseInsensitiveAndTrailersFollowThem() throws Exception {
        Response response = client.prepareGet(base + "/trailers").execute().get(5, TimeUnit.SECONDS);
        assertEquals("chunked body", response.getResponseBody());
        // The reply says Content-Type and the lookup uses lower case, so this checks that header
        // names are case-insensitive.
        assertEquals("text/plain", response.getHeader("content-type"));
        assertEquals("first", response.getHeaders("X-Check").get(0));

        final Map<String, String> seen = new HashMap<String, String>();
        // onHeadersReceived is called once for the header block and once more for the trailer
        // after the final 0 chunk; isTraillingHeadersReceived tells the two calls apart.
        client.prepareGet(base + "/trailers").execute(new AsyncCompletionHandler<Void>() {
            @Override
            public STATE onHeadersReceived(HttpResponseHeaders headers) throws Exception {
                String key = headers.isTraillingHeadersReceived() ? "trailers" : "headers";
                seen.put(key, String.valueOf(headers.getHeaders().get("x-check")));
                return STATE.CONTINUE;
            }

            @Override
            public Void onCompleted(Response response) {
                return null;
            }
        }).get(5, TimeUnit.SECONDS);
        // The trailing call is expected to carry the header's value and the trailer's value
        // together.
        assertEquals("[first]", seen.get("headers"));
        assertEquals("[first, trailer]", seen.get("trailers"));
    }

    @Test
    public void aWebSocketSendsAndReceivesAndItsListenerHearsOpenCloseAndError() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        WebSocketTextListener listener = new WebSocketTextListener() {
            public void onMessage(String message) {
                events.add("message " + message);
            }

            public void onOpen(WebSocket websocket) {
                events.add("open");
            }

            public void onClose(WebSocket websocket) {
                events.add("close");
            }

            public void onError(Throwable t) {
                events.add("error");
            }
        };
        WebSocket socket = client.prepareGet(base.replace("http", "ws") + "/echo")
                .execute(new WebSocketUpgradeHandler.Builder().addWebSocketListener(listener).build())
                .get(5, TimeUnit.SECONDS);
        // The queue keeps the listener's events in order, and each poll waits up to 5 seconds, so
        // a missing event fails with null rather than hanging.
        assertEquals("open", events.poll(5, TimeUnit.SECONDS));
        assertTrue(socket.isOpen());
        socket.sendMessage("stars");
        assertEquals("message echo: stars", events.poll(5, TimeUnit.SECONDS));
        socket.close();
        assertEquals("close", events.poll(5, TimeUnit.SECONDS));

        try {
            // The server answers this path with a wrong Sec-WebSocket-Accept value, so the client
            // must refuse the upgrade, fail the future and tell the listener.
            client.prepareGet(base.replace("http", "ws") + "/bad-handshake")
                    .execute(new WebSocketUpgradeHandler.Builder().addWebSocketListener(listener).build())
                    .get(5, TimeUnit.SECONDS);
            fail("the handshake was accepted");
        } catch (ExecutionException expected) {
            assertEquals("error", events.poll(5, TimeUnit.SECONDS));
        }
    }

    /**
     * The future's ExecutionException wraps the client's failure, and its message must match word
     * for word, address and limit included.
     */
    private void assertFailure(String path, String message) throws Exception {
        try {
            client.prepareGet(base + path).execute().get(5, TimeUnit.SECONDS);
            fail(path + " answered");
        } catch (ExecutionException e) {
            assertEquals(message, e.getCause().getMessage());
        }
    }

    /** The server: one request a connection. */
    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            // The path is the second word of the request line, so "GET /ok HTTP/1.1" gives "/ok".
            String path = reader.readLine().split(" ")[1];
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                int colon = line.indexOf(':');
                // Names are lower-cased so the key lookup below works whatever case the client
                // sends; the loop ends at the blank line that closes the header block.
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            OutputStream out = socket.getOutputStream();
            if (path.equals("/stall")) {
                Thread.sleep(2000);
            } else if (path.equals("/drip")) {
                // Twenty one-byte chunks and no closing 0 chunk, so the response never completes
                // by itself.
                write(out, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n");
                for (int i = 0; i < 20; i++) {
                    write(out, "1\r\n.\r\n");
                    Thread.sleep(100);
                }
            } else if (path.equals("/ok")) {
                write(out, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello");
            } else if (path.equals("/trailers")) {
                // The body is two chunks, "chunked" (7 bytes) and " body" (5 bytes), followed by
                // the 0 chunk that carries the X-Check trailer.
                write(out, "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nX-Check: first\r\nTrailer: X-Check\r\n"
                        + "Transfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                        + "7\r\nchunked\r\n5\r\n body\r\n0\r\nX-Check: trailer\r\n\r\n");
            } else if (path.equals("/echo") || path.equals("/bad-handshake")) {
                String accept = path.equals("/echo") ? accept(headers.get("sec-websocket-key")) : "wrong";
                write(out, "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n");
                // echo reads the raw stream, not the reader; the client sends no frame before this
                // 101 reply, so the reader has buffered none.
                echo(in, out);
            }
            socket.close();
        } catch (Exception e) {
            // The client went away.
        }
    }

    /** Answers each text frame with "echo: " and the text, and a close frame with a close frame. */
    private static void echo(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int first = in.read();
            if (first < 0) {
                return;
            }
            int second = in.read();
            // The low seven bits are the length; 126 means the real length follows in the next two
            // bytes, high byte first.
            int length = second & 0x7f;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            }
            // Client frames are masked, so four mask bytes come before the payload, which is then
            // unmasked by XOR with mask[i % 4].
            byte[] mask = new byte[4];
            readFully(in, mask);
            byte[] payload = new byte[length];
            readFully(in, payload);
            for (int i = 0; i < length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = first & 0x0f;
            // Opcode 8 is a close frame; the server answers with an empty close frame (0x88:
            // final, close) and stops reading.
            if (opcode == 8) {
                out.write(new byte[]{(byte) 0x88, 0});
                out.flush();
                return;
            }
            byte[] reply = ("echo: " + new String(payload, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // 0x81 marks a final text frame; server frames carry no mask, and "echo: stars" gives
            // a length byte of 11.
            out.write(new byte[]{(byte) 0x81, (byte) reply.length});
            out.write(reply);
            out.flush();
        }
    }

    /**
     * A single read can return fewer bytes than asked, so this loops until the buffer is full and
     * fails if the stream ends first.
     */
    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
    }

    private static String accept(String key) throws Exception {
        // The client's key plus the WebSocket standard's fixed GUID, hashed with SHA-1 and
        // Base64-encoded, is the accept value the client checks.
        byte[] sha1 = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
        return Base64.getEncoder().encodeToString(sha1);
    }

    private static void write(OutputStream out, String text) throws IOException {
        // ISO-8859-1 maps each char to one byte, and the flush sends each piece at once so the
        // timing of /drip holds.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}

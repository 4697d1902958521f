/*
 * Drives a DownloadDispatcher against a local HttpServer whose /file handler holds its reply until
 * the release latch opens and whose /broken handler answers 500 on every call, so each test
 * decides when a transfer is in flight. Requests come from request(), whose listener turns each
 * completion or error into a line on the events queue. next() takes those lines in order, so each
 * test asserts the exact sequence of callbacks. The tests cover tracking by URL through query,
 * cancelling requests not marked HIGH, retrying a failing fetch, and FileDownloader fetching a
 * whole file again after its first answer is cut off.
 */
package com.fennora.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fennora.websdk.download.FileDownloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download engine's rules, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDispatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The /file handler sends these 50000 bytes in 1000-byte writes, so the length must stay a
     * multiple of 1000 or the last write would run past the array.
     */
    private static final byte[] BODY = new byte[50000];
    private HttpServer server;
    private String base;
    /**
     * Holds every /file reply until it is counted down or five seconds pass; once at zero it stays
     * open, so every later reply goes out at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Opens when the first /file request reaches the handler, telling a test that a transfer is
     * under way.
     */
    private final CountDownLatch entered = new CountDownLatch(1);
    /**
     * Counts hits on /broken, so a test can see how many times a failing fetch was tried.
     */
    private final AtomicInteger failures = new AtomicInteger();
    // One line per callback: "complete <id>" or "error <id> <code>".
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets other requests be answered while a /file handler is blocked on the
        // latch; with no executor set, the server runs every handler on its one dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                entered.countDown();
                try {
                    // The await result is ignored, so a latch that is never released still lets
                    // the reply go after five seconds.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                exchange.sendResponseHeaders(200, BODY.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Flushing each 1000-byte piece sends the body in 50 steps, which gives a
                    // cancel room to land mid-transfer; the write that fails once the client
                    // closes is swallowed below.
                    for (int i = 0; i < BODY.length; i += 1000) {
                        out.write(BODY, i, 1000);
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // the client went away
                }
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                failures.incrementAndGet();
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the latch first lets any handler still held finish at once instead of waiting
        // out its five seconds; stop(0) then closes without delay.
        release.countDown();
        server.stop(0);
    }

    /**
     * Builds a request with default options and a listener that feeds the events queue; progress
     * callbacks are dropped, so only each request's final outcome is seen.
     */
    private DownloadRequest request(String url, File dest, DownloadRequest.Priority priority) {
        return new DownloadRequest(Uri.parse(url)).setOptions(new DownloadOptions())
                .setDestinationUri(Uri.parse(dest.getAbsolutePath())).setPriority(priority)
                .setListener(new DownloadListener() {
                    @Override
                    public void onComplete(DownloadRequest r) {
                        events.add("complete " + r.getId());
                    }

                    @Override
                    public void onError(DownloadRequest r, int code, String message) {
                        events.add("error " + r.getId() + " " + code);
                    }

                    @Override
                    public void onProgress(DownloadRequest r, long total, long done, int progress) {
                    }
                });
    }

    private String next() throws InterruptedException {
        // Waits up to ten seconds for the next callback and fails the test with "no callback" if
        // none comes.
        String event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", event != null);
        return event;
    }

    @Test
    public void queriesAndCompletesIntoNewFolders() throws Exception {
        DownloadDispatcher dispatcher = new DownloadDispatcher(1);
        dispatcher.start();
        // None of the folders in this path exist yet, so the download has to create them.
        File dest = new File(tmp.getRoot(), "localVideo/c1_1001_3/video.mp4");
        String url = base + "/file";
        // The checks here show 64 as what query returns for a URL with no live request: before
        // add, for another URL, and again after completion; while the request is live it returns
        // something else.
        assertEquals(64, dispatcher.query(url));
        int id = dispatcher.add(request(url, dest, DownloadRequest.Priority.HIGH));
        assertNotEquals(64, dispatcher.query(url));
        assertEquals(64, dispatcher.query(base + "/other"));
        // The held reply flows only now, so the queries above saw the request while it was still
        // live.
        release.countDown();
        assertEquals("complete " + id, next());
        assertEquals(64, dispatcher.query(url));
        assertEquals(BODY.length, dest.length());
        // Only the destination is left in its folder, no temporary file.
        assertEquals(1, dest.getParentFile().list().length);
    }

    @Test
    public void cancelledRequestsReport1008() throws Exception {
        DownloadDispatcher dispatcher = new DownloadDispatcher(1);
        dispatcher.start();
        // Running is the request the server holds, pending is queued behind it, and high is the
        // one HIGH request; cancelAllNotHigh must drop the first two and keep the third.
        File running = new File(tmp.getRoot(), "a/running.zip");
        File pending = new File(tmp.getRoot(), "b/pending.zip");
        File high = new File(tmp.getRoot(), "c/high.zip");
        int first = dispatcher.add(request(base + "/file", running, DownloadRequest.Priority.NORMAL));
        // Waiting on entered makes sure the first request is already being served before the
        // others are added.
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        int second = dispatcher.add(request(base + "/file?2", pending, DownloadRequest.Priority.NORMAL));
        int third = dispatcher.add(request(base + "/file?3", high, DownloadRequest.Priority.HIGH));
        // Both cancelled URLs stop being tracked at once, while the HIGH one is still tracked.
        dispatcher.cancelAllNotHigh();
        assertEquals(64, dispatcher.query(base + "/file"));
        assertEquals(64, dispatcher.query(base + "/file?2"));
        assertNotEquals(64, dispatcher.query(base + "/file?3"));
        // The queued request reports its cancellation first, because the running one is stuck in
        // the held reply; the running one reports only after release lets data flow again, and the
        // HIGH request then completes.
        assertEquals("error " + second + " 1008", next());
        release.countDown();
        assertEquals("error " + first + " 1008", next());
        assertEquals("complete " + third, next());
        // Neither cancelled download leaves its destination behind, and folder a ends up empty,
        // with no partial file.
        assertFalse(running.exists());
        assertFalse(pending.exists());
        assertEquals(0, running.getParentFile().list().length);
    }

    @Test
    public void failingTransferIsRetriedThenReported() throws Exception {
        DownloadDispatcher dispatcher = new DownloadDispatcher(1);
        dispatcher.start();
        File dest = new File(tmp.getRoot(), "icon.png");
        // A HIGH request to /broken ends in a single error callback that does not carry the
        // cancellation code 1008.
        int id = dispatcher.add(request(base + "/broken", dest, DownloadRequest.Priority.HIGH));
        String event = next();
        assertTrue(event, event.startsWith("error " + id + " "));
        assertNotEquals("error " + id + " 1008", event);
        // Three hits on /broken are counted by the time the one error arrives, so every retry
        // happens before the error is reported.
        assertEquals(3, failures.get());
        assertFalse(dest.exists());
        assertEquals(64, dispatcher.query(base + "/broken"));
        // A request that cannot be fetched is reported, not thrown.
        dispatcher.add(request("file:///sdcard/x.png", dest, DownloadRequest.Priority.HIGH));
        assertTrue(next().startsWith("error "));
    }

    @Test
    public void fileDownloaderRefetchesWholeAfterAReadError() throws Exception {
        // Each byte is i/7 cut to a byte (byte 700 holds 100), so the content is not uniform and a
        // piece written at the wrong offset would fail the array comparison.
        final byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i / 7);
        }
        // The first answer is cut off by a reset after 20000 bytes; the second is whole.
        final ServerSocket listener = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exactly two connections are served: the first is cut short, the second is
                    // whole.
                    for (int n = 0; n < 2; n++) {
                        Socket socket = listener.accept();
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        // Reads request header lines up to the blank line that ends them; the
                        // request itself is not checked.
                        while (!request.readLine().isEmpty()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
                        // Both answers announce a Content-Length of 50000, but the first sends
                        // only 20000 bytes.
                        out.write(body, 0, n == 0 ? 20000 : body.length);
                        out.flush();
                        if (n == 0) {
                            // The pause lets the 20000 bytes reach the client before the close,
                            // and a linger time of zero makes that close reset the connection
                            // instead of ending it normally.
                            Thread.sleep(300);
                            socket.setSoLinger(true, 0);
                        }
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
        File folder = tmp.newFolder("cache");
        // The call must return true, and the saved file must match body byte for byte despite the
        // reset on the first answer.
        assertTrue(new FileDownloader().download("http://127.0.0.1:" + listener.getLocalPort() + "/ige.zip", folder.getPath(), "ige.zip"));
        assertArrayEquals(body, Files.readAllBytes(new File(folder, "ige.zip").toPath()));
        listener.close();
    }
}

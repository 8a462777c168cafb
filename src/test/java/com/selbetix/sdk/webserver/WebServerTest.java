/*
 * Runs the terminal's HTTP server for real on loopback, and drives GpdService's network transfers
 * against it. setUp starts the host, starts GpdService from an activity, and binds GpdWebService,
 * idling the Inbox so the binding completes. It then sets the home page and handlers, and starts
 * the server. The server's results come back as Messages: web-service events to appHandler and
 * transfer events to transfers. The server's replies are compared with the home page read through
 * openHTMLString. Uploads are also posted through the multipart form, and fed straight into
 * MultipartParser and a standalone ServerThread. tearDown stops the server, any ServerThread and
 * the service, then deletes the upload folder this test made.
 */
package com.selbetix.sdk.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.selbetix.sdk.Inbox;
import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.webserver.parser.MultipartParser;
import com.selbetix.stubs.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web server on the terminal, uploads to it and network transfers, on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    /**
     * Resource id given as the home page to both the web service and the ServerThread. confirmPage
     * reads the same id back to build the expected reply.
     */
    static final int CONFIRM_PAGE = 0x7f050005;
    /**
     * Must be the same in the Content-Type header and in the form body.
     */
    static final String BOUNDARY = "----GpdTestBoundary7MA4YWxk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Receives the web service's messages. They are kept apart from transfer messages so that last
     * and await by message type don't pick up each other's messages.
     */
    private final Inbox appHandler = new Inbox();
    private final Inbox transfers = new Inbox();
    private Application app;
    private GpdWebService web;
    /**
     * Temporary folder that filesHandler serves.
     */
    private File served;
    /**
     * Base URL, with the port that startWebServer returned.
     */
    private String server;
    /**
     * Set only by startServerThread, so tearDown stops it only when a test started one.
     */
    private ServerThread thread;
    /** A folder of the test's own inside the upload folder, for key_folder. */
    private File uploads;

    /** GET /files/NAME serves NAME from the served folder, 404 if it isn't there; /echo answers the posted body. */
    private final HttpRequestHandler filesHandler = (request, response, context) -> {
        // Removes the "/files/" prefix from the URI, so "/files/a.txt" maps to served/a.txt.
        File file = new File(served, request.getRequestLine().getUri().substring("/files/".length()));
        if (file.isFile()) {
            response.setEntity(new FileEntity(file));
        } else {
            // The download-error test depends on this 404.
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    };
    /**
     * Casts to an enclosing request, so only requests that carry a body may be sent to /echo.
     */
    private final HttpRequestHandler echoHandler = (request, response, context) ->
            response.setEntity(new ByteArrayEntity(EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity())));

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Host is started before GpdService.
        Host.start(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GpdService.startService(activity);
        served = tmp.newFolder("served");
        // nanoTime makes the folder unique to this test, inside the shared upload root.
        uploads = new File("/sdcard/GpdWebServer/gpd-test-" + System.nanoTime());
        uploads.mkdirs();

        web = new GpdWebService(activity);
        web.setAppHandler(appHandler);
        web.bindService();
        // Runs the queued main-looper work so the bind completes and its connection message
        // reaches appHandler.
        Inbox.idle();
        // The home page and handlers are set before the server starts, so the first request
        // already sees them.
        web.setHomeHtml(CONFIRM_PAGE);
        web.registerServerHandler("/files/*", filesHandler);
        web.registerServerHandler("/echo", echoHandler);
        // On success startWebServer returns the listening port. The start-failure test gets error
        // constants from it instead.
        server = "http://127.0.0.1:" + web.startWebServer();
    }

    @After
    public void tearDown() {
        // Some tests stop the server themselves.
        if (web.isServerStarted()) {
            web.stopWebServer();
        }
        if (thread != null) {
            thread.stopThread();
        }
        GpdService.stopService();
        // Lets the unbind and shutdown messages run before files are removed.
        Inbox.idle();
        // File.delete cannot remove a directory that still holds files, so its contents go first.
        for (File file : uploads.listFiles()) {
            file.delete();
        }
        uploads.delete();
    }

    /** A client with a read timeout, that waits up to five seconds for a server thread to listen. */
    static String request(String url, String contentType, byte[] body) throws Exception {
        // Attempts 0 to 100 with 50 ms between them, which is about 5 s, before the last
        // ConnectException is rethrown. Only ConnectException is retried; any other IOException
        // propagates at once.
        for (int i = 0; ; i++) {
            try {
                return send(url, contentType, body);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        if (body != null) {
            // Asking for output makes HttpURLConnection send a POST. Without a body the request is
            // a GET.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.getOutputStream().write(body);
        }
        // Throws for an error status, so any caller expecting a page fails on a 404.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }

    private static void assertRefused(String url) throws IOException {
        try {
            // No retry here: the first connection attempt must be refused.
            send(url, null, null);
            fail("answered: " + url);
        } catch (ConnectException expected) {
        }
    }

    /** A browser's upload form: an optional key_folder field, then the file. */
    static byte[] uploadForm(String folder, String fileName, String content) {
        StringBuilder form = new StringBuilder();
        if (folder != null) {
            // The optional key_folder part comes before the file, as a browser would send it.
            form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"key_folder\"\r\n\r\n" + folder + "\r\n");
        }
        // The CRLF after the content, together with the final "--BOUNDARY--", is the closing
        // delimiter. It is not part of the file.
        form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"key_file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n");
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Starts a transfer, again while the one of its kind before it still ends, as an app told -1 would. */
    private static int whenFree(IntSupplier transfer) throws InterruptedException {
        int token = transfer.getAsInt();
        // Up to 250 retries 20 ms apart, about 5 s. Idling between tries lets the earlier
        // transfer's end messages run. If the kind is still busy after that, -1 is returned.
        for (int i = 0; token == -1 && i < 250; i++) {
            Thread.sleep(20);
            Inbox.idle();
            token = transfer.getAsInt();
        }
        return token;
    }

    /** A ServerThread made with the Application, as an app would, on a free port; gives its address. */
    private String startServerThread() throws IOException {
        // Port 0 asks the OS for a free port. It is closed again so the ServerThread can bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        thread = new ServerThread(app);
        thread.setServerPort(port);
        thread.setHomeHtml(CONFIRM_PAGE);
        // This thread gets the same home page and echo handler, but no /files handler.
        thread.registerRequestHandler("/echo", echoHandler);
        thread.startThread();
        return "http://127.0.0.1:" + port;
    }

    private String confirmPage() {
        // Built from the same resource and charset as the server's reply.
        return GpdUtils.openHTMLString(app, CONFIRM_PAGE, GpdService.CHAR_SET);
    }

    @Test
    public void servesItsHomePageAndRegisteredHandlers() throws Exception {
        // Sent when bindService connected in setUp.
        assertNotNull(appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_CONNECTED));
        Files.write(new File(served, "a.txt").toPath(), "alpha".getBytes());

        assertEquals(confirmPage(), request(server + "/", null, null));
        assertEquals("alpha", request(server + "/files/a.txt", null, null));

        // Takes the port from after the last colon of the base URL.
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        Notification notification = web.getServerNotification(android.R.drawable.ic_dialog_info, android.R.string.ok, port);
        // The notification text is the device IP followed by the port.
        assertEquals("http://" + GpdUtils.getLocalIpAddress() + ":" + port,
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // 0 means the stop succeeded.
        assertEquals(0, web.stopWebServer());
        assertFalse(web.isServerStarted());
        // After a stop, the port GpdService reports must not be the one just freed.
        assertTrue(GpdService.getWebServerPort(app) != port);
    }

    @Test
    public void stopFreesThePortAndARestartServesOnTheNewOne() throws Exception {
        assertEquals(confirmPage(), request(server + "/", null, null));
        Thread.sleep(200); // back in accept()
        web.stopWebServer();
        // Checked right after the stop, with no retry, so a listener left open would answer and
        // fail the test.
        assertRefused(server + "/");

        // The restarted server may listen on a different port, so its new base URL is used.
        String restarted = "http://127.0.0.1:" + web.startWebServer();
        assertEquals(confirmPage(), request(restarted + "/", null, null));
    }

    @Test
    public void startFailsWithoutConnectivityOrDeviceService() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored, letting the second case fail only because the service is
        // gone.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(GpdWebService.ERROR_NO_CONNECTION, web.startWebServer());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Stopping the service and idling makes the web service see it as gone.
        GpdService.stopService();
        Inbox.idle();
        assertEquals(GpdWebService.ERROR_GPD_WEB_SERVICE_ABNORMAL, web.startWebServer());
    }

    @Test
    public void savesAnUploadedFileAndConfirms() throws Exception {
        // Line breaks inside the content check that only the delimiter's CRLF is removed.
        byte[] form = uploadForm(uploads.getPath(), "orders.apk", "line 1\r\nline 2");

        // action=install makes the web service also ask the app to install the saved file.
        String reply = request(server + "/upload?action=install", "multipart/form-data; boundary=" + BOUNDARY, form);

        assertEquals(confirmPage(), reply);
        File saved = new File(uploads, "orders.apk");
        assertEquals("line 1\r\nline 2", new String(Files.readAllBytes(saved.toPath())));
        assertNotNull(appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_STARTED));
        Message progress = appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_PROGRESS);
        // arg2 of the progress message is the total body length. arg1 is the count read so far,
        // between 1 and that total.
        assertEquals(form.length, progress.arg2);
        assertTrue(progress.arg1 > 0 && progress.arg1 <= form.length);
        // The finished message, like the install request, carries the saved path in obj.
        assertEquals(saved.getPath(), appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED).obj);
        assertEquals(saved.getPath(), appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_REQUST_INSTALL_APK).obj);
    }

    @Test
    public void uploadWithoutFolderOrToAFolderOutsideStaysInTheDefaultFolder() throws Exception {
        // A unique name, since the default upload folder is shared.
        String name = "gpd-test-" + System.nanoTime() + ".txt";
        request(server + "/upload", "multipart/form-data; boundary=" + BOUNDARY, uploadForm(null, name, "x"));

        File saved = new File("/sdcard/GpdWebServer/", name);
        File outside = tmp.newFolder("outside");
        try {
            assertEquals(saved.getPath(), appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED).obj);
            assertEquals("x", new String(Files.readAllBytes(saved.toPath())));
            // Without action=install, no install message is sent.
            assertEquals(null, appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_REQUST_INSTALL_APK));

            // A key_folder outside the upload root is ignored. The file goes to the default
            // folder, replacing "x" with "y", and the outside folder stays empty.
            request(server + "/upload", "multipart/form-data; boundary=" + BOUNDARY, uploadForm(outside.getPath(), name, "y"));
            assertEquals(saved.getPath(), appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED).obj);
            assertEquals("y", new String(Files.readAllBytes(saved.toPath())));
            assertEquals(0, outside.list().length);
        } finally {
            // Removes the file left in the shared folder.
            saved.delete();
        }
    }

    @Test
    public void uploadCutShortIsNeitherFinishedNorInstalled() throws Exception {
        String name = "gpd-test-" + System.nanoTime() + ".apk";
        String form = new String(uploadForm(null, name, "line 1\r\nline 2"), StandardCharsets.UTF_8);
        byte[] cut = form.substring(0, form.indexOf("line 2")).getBytes(StandardCharsets.UTF_8);
        try {
            // A cut-short upload still gets the home page back, but it is never reported as
            // finished and never offered for install.
            assertEquals(confirmPage(), request(server + "/upload?action=install", "multipart/form-data; boundary=" + BOUNDARY, cut));
            assertNotNull(appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_STARTED));
            assertEquals(null, appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED));
            assertEquals(null, appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_REQUST_INSTALL_APK));
        } finally {
            new File("/sdcard/GpdWebServer/", name).delete();
        }
    }

    @Test
    public void textParserSavesTheSameUploadArrivingInTwoPieces() throws Exception {
        // Creates the service directly, with no HTTP. Its binder is cast so that upload messages
        // go to appHandler.
        GpdWebServer server = Robolectric.setupService(GpdWebServer.class);
        ((IGpdWebServer) server.onBind(null)).setCallbackHandler(appHandler);
        // more than the parser's 100 KB buffer
        String content = "line 1\r\n" + "x".repeat(120 * 1024) + "\r\nline 2";
        byte[] body = uploadForm(uploads.getPath(), "notes.txt", content);
        // An index in the String is used as a byte offset. The two only agree because the body is
        // plain ASCII.
        int cut = new String(body, StandardCharsets.UTF_8).indexOf("line 2");
        // SequenceInputStream's read does not cross from one stream to the next, so the parser
        // gets a short read in the middle of the content.
        InputStreamEntity form = new InputStreamEntity(new SequenceInputStream(new ByteArrayInputStream(body, 0, cut),
                new ByteArrayInputStream(body, cut, body.length - cut)), body.length);
        form.setContentType("multipart/form-data; boundary=" + BOUNDARY);

        // MultipartParser is built with 1, as its inline comment marks, to use the text parser,
        // then handed the service and entity directly.
        String path = new MultipartParser(1 /* USE_TEXT_PARSER */).parseEntity(server, form);

        assertEquals(new File(uploads, "notes.txt").getPath(), path);
        // The text parser keeps the CRLF before the closing boundary, so the saved text is the
        // content plus "\r\n".
        assertEquals(content + "\r\n", new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals(path, appHandler.last(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED).obj);

        File outside = tmp.newFolder("outside");
        ByteArrayEntity elsewhere = new ByteArrayEntity(uploadForm(outside.getPath(), "gpd-test-" + System.nanoTime() + ".txt", "y"));
        elsewhere.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        path = new MultipartParser(1 /* USE_TEXT_PARSER */).parseEntity(server, elsewhere);
        // The file is deleted first. getParent only looks at the path, so it still works
        // afterwards.
        new File(path).delete();
        assertEquals("/sdcard/GpdWebServer", new File(path).getParent());
    }

    @Test
    public void serverThreadServesTheSamePagesUntilStopped() throws Exception {
        // Each request retries until the new thread listens.
        String base = startServerThread();

        assertEquals(confirmPage(), request(base + "/", null, null));
        assertEquals("ping", request(base + "/echo", "text/plain", "ping".getBytes()));
        Thread.sleep(200); // back in accept()
        thread.stopThread();
        // After stopThread, nothing answers on that port.
        assertRefused(base + "/");
    }

    @Test
    public void serverThreadSavesAnUploadAndConfirms() throws Exception {
        String base = startServerThread();

        // The ServerThread handles /upload the same way the web service does.
        String reply = request(base + "/upload?action=install", "multipart/form-data; boundary=" + BOUNDARY,
                uploadForm(uploads.getPath(), "list.txt", "a,b"));

        assertEquals(confirmPage(), reply);
        assertEquals("a,b", new String(Files.readAllBytes(new File(uploads, "list.txt").toPath())));
    }

    @Test
    public void downloadsFiles() throws Exception {
        Files.write(new File(served, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(served, "b.txt").toPath(), "beta".getBytes());
        File dest = tmp.newFolder("dest");

        // The base ends with "/files/", so the fetch goes through filesHandler. The token that
        // whenFree returns comes back as arg2 of the end message.
        int token = whenFree(() -> GpdService.downloadRemoteFile(server + "/files/", "a.txt", dest.getPath() + "/", transfers));
        assertEquals(token, transfers.await(GpdService.MSG_NW_DOWNLOAD_ALL_FILES_FINISHED).arg2);
        Message finished = transfers.last(GpdService.MSG_NW_DOWNLOAD_FILE_FINISHED);
        // arg1 is the index of the file in the request, here 0.
        assertEquals(0, finished.arg1);
        assertEquals(token, finished.arg2);
        assertEquals("alpha", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));

        // Cleared so that last and await see only the next transfer's messages.
        transfers.messages.clear();
        whenFree(() -> GpdService.downloadRemoteFiles(server + "/files/", new String[] { "a.txt", "b.txt" }, dest.getPath() + "/", transfers));
        transfers.await(GpdService.MSG_NW_DOWNLOAD_ALL_FILES_FINISHED);
        // The last file finished is index 1, the second of the two.
        assertEquals(1, transfers.last(GpdService.MSG_NW_DOWNLOAD_FILE_FINISHED).arg1);
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "b.txt").toPath())));
    }

    @Test
    public void missingRemoteFileIsADownloadError() throws Exception {
        String dest = tmp.getRoot().getPath() + "/";
        int token = whenFree(() -> GpdService.downloadRemoteFile(server + "/files/", "none.txt", dest, transfers));

        // Even a failed transfer sends the all-finished message with its token.
        assertEquals(token, transfers.await(GpdService.MSG_NW_DOWNLOAD_ALL_FILES_FINISHED).arg2);
        // The 404 from filesHandler is reported as an error for file index 0. No file is created.
        assertEquals(0, transfers.last(GpdService.MSG_NW_DOWNLOAD_ERROR).arg1);
        assertEquals(null, transfers.last(GpdService.MSG_NW_DOWNLOAD_FILE_FINISHED));
        assertFalse(new File(tmp.getRoot(), "none.txt").exists());
    }

    @Test
    public void uploadsFilesToTheServer() throws Exception {
        File src = tmp.newFolder("src");
        String first = "gpd-up-" + System.nanoTime() + ".txt";
        String second = "gpd-up2-" + System.nanoTime() + ".txt";
        Files.write(new File(src, first).toPath(), "one".getBytes());
        Files.write(new File(src, second).toPath(), "two".getBytes());
        try {
            // Uploads to this server's own /upload, so the file lands in the default folder.
            int token = whenFree(() -> GpdService.uploadFileToRemote(src.getPath() + "/", first, server + "/upload", transfers));
            assertEquals(token, transfers.await(GpdService.MSG_NW_UPLOAD_ALL_FILES_FINISHED).arg2);
            assertEquals(0, transfers.last(GpdService.MSG_NW_UPLOAD_FILE_FINISHED).arg1);
            assertArrayEquals("one".getBytes(), Files.readAllBytes(new File("/sdcard/GpdWebServer", first).toPath()));

            transfers.messages.clear();
            whenFree(() -> GpdService.uploadFilesToRemote(src.getPath() + "/", new String[] { first, second }, server + "/upload", transfers));
            transfers.await(GpdService.MSG_NW_UPLOAD_ALL_FILES_FINISHED);
            assertEquals(1, transfers.last(GpdService.MSG_NW_UPLOAD_FILE_FINISHED).arg1);
            assertArrayEquals("two".getBytes(), Files.readAllBytes(new File("/sdcard/GpdWebServer", second).toPath()));
        } finally {
            new File("/sdcard/GpdWebServer", first).delete();
            new File("/sdcard/GpdWebServer", second).delete();
        }
    }

    @Test
    public void failedFileUploadsAreErrorsAndTheTransferEnds() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "one".getBytes());
        // The port is closed again before use, so connecting to it is refused.
        ServerSocket free = new ServerSocket(0);
        String refused = "http://127.0.0.1:" + free.getLocalPort() + "/upload";
        free.close();

        // The same file is sent twice.
        int token = whenFree(() -> GpdService.uploadFilesToRemote(src.getPath() + "/", new String[] { "a.txt", "a.txt" }, refused, transfers));
        assertEquals(token, transfers.await(GpdService.MSG_NW_UPLOAD_ALL_FILES_FINISHED).arg2);
        // The last error has index 1, so the transfer went on past the first failure and then
        // ended normally.
        assertEquals(1, transfers.last(GpdService.MSG_NW_UPLOAD_ERROR).arg1);
        assertEquals(null, transfers.last(GpdService.MSG_NW_UPLOAD_FILE_FINISHED));
    }

    @Test
    public void postsDataAndHandsOnTheResponse() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded body is predictable.
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("user", "alice");
        pairs.put("note", "a b");
        // postToRemote returns the token it was given, and sends it back as arg2.
        assertEquals(42, whenFree(() -> GpdService.postToRemote(server + "/echo", pairs, transfers, 42)));
        Message posted = transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED);
        assertEquals(42, posted.arg2);
        // The echoed body is URL form encoding, with the space written as "+". obj is the response
        // entity.
        assertEquals("user=alice&note=a+b", EntityUtils.toString((HttpEntity) posted.obj));

        transfers.messages.clear();
        whenFree(() -> GpdService.uploadDataToRemote(server + "/echo", new JSONArray().put("a").put(1), transfers));
        assertEquals("[\"a\",1]", EntityUtils.toString((HttpEntity) transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED).obj));

        transfers.messages.clear();
        JSONObject object = new JSONObject().put("id", 7);
        whenFree(() -> GpdService.uploadDataToRemote(server + "/echo", object, transfers));
        assertEquals("{\"id\":7}", EntityUtils.toString((HttpEntity) transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED).obj));

        transfers.messages.clear();
        int token = whenFree(() -> GpdService.uploadDataToRemote(server + "/echo", pairs, transfers));
        posted = transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED);
        assertEquals(token, posted.arg2);
        assertEquals("user=alice&note=a+b", EntityUtils.toString((HttpEntity) posted.obj));
    }

    @Test
    public void failedPostIsAnUploadErrorAndFreesTheClient() throws Exception {
        // POSTs to a path that filesHandler answers with 404.
        whenFree(() -> GpdService.uploadDataToRemote(server + "/files/none", new JSONObject(), transfers));

        Message error = transfers.await(GpdService.MSG_NW_UPLOAD_ERROR);
        // A data upload has no file index, so arg1 is -1.
        assertEquals(-1, error.arg1);
        assertEquals(null, transfers.last(GpdService.MSG_NW_UPLOAD_DATA_FINISHED));

        // A following post succeeds, showing the failed one released its slot.
        whenFree(() -> GpdService.uploadDataToRemote(server + "/echo", new JSONArray(), transfers));
        assertEquals("[]", EntityUtils.toString((HttpEntity) transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED).obj));
    }

    @Test
    public void secondTransferOfAKindIsRefusedWhileOneRuns() throws Exception {
        File dest = tmp.newFolder("dest");
        assertEquals(1, whenFree(() -> GpdService.postToRemote(server + "/echo", new LinkedHashMap<String, String>(), transfers, 1)));
        // Asked without whenFree while the post runs: another data upload is refused with -1.
        assertEquals(-1, GpdService.uploadDataToRemote(server + "/echo", new JSONArray(), transfers));
        // Downloads are a different kind, so one can start while the post is still running.
        assertTrue(whenFree(() -> GpdService.downloadRemoteFile(server + "/files/", "a.txt", dest.getPath() + "/", transfers)) != -1);
        assertEquals(-1, GpdService.downloadRemoteFiles(server + "/files/", new String[] { "a.txt" }, dest.getPath() + "/", transfers));
        // Reads the echoed entity to the end, freeing its connection, before waiting for the
        // download to end.
        EntityUtils.consume((HttpEntity) transfers.await(GpdService.MSG_NW_UPLOAD_DATA_FINISHED).obj);
        transfers.await(GpdService.MSG_NW_DOWNLOAD_ALL_FILES_FINISHED);
    }
}

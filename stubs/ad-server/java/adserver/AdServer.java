package adserver;

import com.fennora.sdk.sen.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the ad network's servers, for the tests and the README example: a plain ad service
 * answering from the files under stubs/ad-server/data, not a rebuild of the real servers.
 *
 * <p>{@link #start()} listens on 127.0.0.1 (a free port) and points the JVM's http proxy
 * (http.proxyHost/http.proxyPort) at itself, so the SDK's fixed hosts (config CDN, IGE update host)
 * and the hosts the served config names reach it in proxy form; it routes on the path. The config CDN
 * is asked over https: https.proxyHost/https.proxyPort point at a tunnel that answers CONNECT and
 * pipes the bytes to a TLS server on the same routes, whose certificate (data/tls/standin.p12, for
 * cdn.adnetwork.example) start() makes the JVM's HttpsURLConnection trust. Request bodies and the signed {@code sanval} values are
 * decrypted with the project's CryptoUtils before they are kept; the config and IGE update answers
 * go out encrypted (the SDK decrypts those two and reads the other answers as plain JSON).
 * An app key with no data/config file gets a 404, a placement with no answer file no offers.
 *
 * <p>Names for {@link #received(String)}: config (the query), initoffer, getoffer, wallcreative,
 * checkfge, igedist2, device, bonus, rendered, viewed, interrupt, event, install (the decrypted
 * bodies), imp and click (the decrypted sanval), crash (each uploaded file's text) and file (the
 * path of each creative fetched).
 */
public final class AdServer {
    /** The app key the data knows (data/config/&lt;key&gt;.json). */
    public static final String APP_KEY = "standin-app-key-0123456789abcdef";
    /** Data folder, relative to the project root (the working directory of tests). */
    public static final String DATA_DIR = "stubs/ad-server/data";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    private static final Pattern CONFIG_PATH = Pattern.compile("/developer/android/([^/]+)/config/v[^/]+\\.json");
    private static final Pattern FILE_REF = Pattern.compile("\\$\\{(md5|size):([^}]+)\\}");
    private static final String OK = "{\"state\":\"1\"}";

    private final File data;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private SSLSocketFactory savedSocketFactory;
    private final ExecutorService executor;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> received = new TreeMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Properties savedProxy = new Properties();

    private AdServer(File data) throws IOException {
        this.data = data;
        loadFiles(new File(data, "files"), "");
        loadZips(new File(data, "zips"), "");
        drawImages(new File(data, "images.properties"));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        };
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", handler);
        tls = tlsContext(new File(data, "tls/standin.p12"));
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ad-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        https.setExecutor(executor);
    }

    /** Starts the server on the data under {@link #DATA_DIR} and routes the JVM's HTTP through it. */
    public static AdServer start() throws IOException {
        return start(new File(DATA_DIR));
    }

    public static AdServer start(File dataDir) throws IOException {
        final AdServer server = new AdServer(dataDir);
        server.http.start();
        server.https.start();
        server.executor.execute(new Runnable() {
            @Override
            public void run() {
                server.acceptTunnels();
            }
        });
        for (String key : PROXY_KEYS) {
            String old = System.getProperty(key);
            if (old != null) {
                server.savedProxy.setProperty(key, old);
            }
        }
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        server.savedSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
        return server;
    }

    /** Stops the server and gives the proxy settings back their earlier values. */
    public void stop() {
        http.stop(0);
        https.stop(0);
        close(tunnel);
        executor.shutdownNow();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSocketFactory);
        for (String key : PROXY_KEYS) {
            if (savedProxy.containsKey(key)) {
                System.setProperty(key, savedProxy.getProperty(key));
            } else {
                System.clearProperty(key);
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the endpoint received so far, decoded, oldest first. */
    public List<String> received(String endpoint) {
        synchronized (received) {
            List<String> list = received.get(endpoint);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    /** The last thing the endpoint received, or null. */
    public String last(String endpoint) {
        List<String> list = received(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Waits until the endpoint has received at least count items (the SDK posts from its own threads). */
    public List<String> await(String endpoint, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received(endpoint).size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return received(endpoint);
        }
    }

    /** Every request line as it arrived: method, absolute URL (host included). */
    public List<String> requests() {
        synchronized (received) {
            return new ArrayList<>(requests);
        }
    }

    private void keep(String endpoint, String value) {
        synchronized (received) {
            List<String> list = received.get(endpoint);
            if (list == null) {
                list = new ArrayList<>();
                received.put(endpoint, list);
            }
            list.add(value);
            received.notifyAll();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
        String method = ex.getRequestMethod();
        synchronized (received) {
            requests.add(method + (ex instanceof HttpsExchange ? " https://" : " http://") + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        }
        Matcher config = CONFIG_PATH.matcher(path);
        if (config.matches()) {
            answerConfig(ex, uri.getRawQuery());
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (path) {
            case "/initoffer":
            case "/checkfge":
                keep(name, decrypt(ex, body));
                sendJson(ex, answer(name + ".json"));
                return;
            case "/v2/getoffer":
                answerOffers(ex, decrypt(ex, body));
                return;
            case "/wallcreative":
                answerStyles(ex, decrypt(ex, body));
                return;
            case "/igedist2":
                keep(name, decrypt(ex, body));
                sendJson(ex, CryptoUtils.encrypt(answer("igedist2.json")));
                return;
            case "/device":
            case "/bonus":
            case "/rendered":
            case "/viewed":
            case "/interrupt":
            case "/event":
                keep(name, decrypt(ex, body));
                sendJson(ex, OK);
                return;
            case "/install/whole":
            case "/install/incremental":
                keep("install", decrypt(ex, body));
                sendJson(ex, OK);
                return;
            case "/imp":
                keep("imp", sanval(uri.getRawQuery()));
                send(ex, 200, "text/plain", "ok".getBytes(UTF8));
                return;
            case "/click":
                String signed = sanval(uri.getRawQuery());
                keep("click", signed);
                ex.getResponseHeaders().set("Location", "market://details?id=" + field(signed, "pkg")
                        + "&referrer=" + "cid%3D" + field(signed, "cid"));
                send(ex, 302, "text/plain", new byte[0]);
                return;
            default:
                break;
        }
        if (path.endsWith("/crash.php")) {
            for (String file : uploadedFiles(ex, body)) {
                keep("crash", file);
            }
            sendJson(ex, OK);
            return;
        }
        byte[] file = files.get(path);
        if (file == null || !("GET".equals(method) || "HEAD".equals(method))) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF8));
            return;
        }
        keep("file", path);
        serveFile(ex, path, file);
    }

    // The key pair and certificate of the TLS server, trusted by the JVM's https clients while it runs
    private static SSLContext tlsContext(File keyStore) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            try {
                keys.load(in, TLS_PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tunnel(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // A CONNECT (whatever host it names) is answered, then its bytes go both ways to the TLS server.
    private void tunnel(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) {
                    close(client);
                    return;
                }
                last = (last << 8) | c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN1));
            final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(server, client);
                }
            });
            pipe(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // The config CDN answers the key's config, encrypted; an app it does not know has no file there.
    private void answerConfig(HttpExchange ex, String query) throws IOException {
        keep("config", query == null ? "" : query);
        String token = param(query, "token");
        File f = new File(data, "config/" + token + ".json");
        if (token == null || token.isEmpty() || token.contains("/") || !f.isFile()) {
            send(ex, 404, "text/plain", "no config for this app".getBytes(UTF8));
            return;
        }
        sendJson(ex, CryptoUtils.encrypt(fill(new String(read(f), UTF8))));
    }

    // One answer file per placement; a placement the server does not know gets no offers.
    private void answerOffers(HttpExchange ex, String request) throws IOException {
        keep("getoffer", request);
        String pid = field(request, "placement_id");
        File f = new File(data, "answers/getoffer/" + pid + ".json");
        if (pid.isEmpty() || pid.contains("/") || !f.isFile()) {
            sendJson(ex, "{\"state\":\"0\",\"msg\":\"unknown placement\",\"data\":[]}");
            return;
        }
        sendJson(ex, fill(new String(read(f), UTF8)));
    }

    // placement_id is a comma-terminated list of the wall placements; each known one gets its style.
    private void answerStyles(HttpExchange ex, String request) throws IOException {
        keep("wallcreative", request);
        StringBuilder out = new StringBuilder("{\"state\":\"1\",\"data\":[");
        int n = 0;
        for (String pid : field(request, "placement_id").split(",")) {
            File f = new File(data, "answers/wallcreative/" + pid.trim() + ".json");
            if (!pid.trim().isEmpty() && !pid.contains("/") && f.isFile()) {
                out.append(n++ > 0 ? "," : "").append(new String(read(f), UTF8).trim());
            }
        }
        sendJson(ex, out.append("]}").toString());
    }

    private String answer(String name) throws IOException {
        return fill(new String(read(new File(data, "answers/" + name)), UTF8));
    }

    // ${md5:/path} and ${size:/path} in an answer become the md5 and byte size of the file served there
    private String fill(String text) {
        Matcher m = FILE_REF.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            byte[] file = files.get(m.group(2));
            m.appendReplacement(out, file == null ? "" : m.group(1).equals("md5") ? md5(file) : String.valueOf(file.length));
        }
        m.appendTail(out);
        return out.toString();
    }

    // The body is CryptoUtils text, sent raw or as the one value of a form.
    private String decrypt(HttpExchange ex, byte[] body) {
        String text = new String(body, UTF8).trim();
        String plain = CryptoUtils.decrypt(text);
        if (plain != null && (plain.trim().startsWith("{") || plain.trim().startsWith("["))) {
            return plain;
        }
        int eq = text.indexOf('=');
        if (eq > 0 && eq < text.length() - 1) {
            try {
                String value = URLDecoder.decode(text.substring(eq + 1), "UTF-8");
                String formPlain = CryptoUtils.decrypt(value);
                if (formPlain != null && (formPlain.trim().startsWith("{") || formPlain.trim().startsWith("["))) {
                    return formPlain;
                }
            } catch (IllegalArgumentException | IOException ignored) {
                // not a form: keep what decrypt gave
            }
        }
        return plain == null ? text : plain;
    }

    // The SDK puts the encrypted value into the URL as is (not URL-encoded), so '+' stays '+'.
    private String sanval(String rawQuery) {
        String value = param(rawQuery, "sanval");
        if (value == null) {
            return rawQuery == null ? "" : rawQuery;
        }
        if (value.contains("%")) {
            try {
                value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException | IOException ignored) {
                // keep the raw value
            }
        }
        return CryptoUtils.decrypt(value);
    }

    private static String param(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String kv : rawQuery.split("&")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return null;
    }

    // A string or number field of a flat JSON text, "" when absent
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(json == null ? "" : json);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    // The text of each file part of a multipart upload; a body that is not multipart counts as one file.
    private static List<String> uploadedFiles(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return Collections.singletonList(new String(body, UTF8));
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        List<String> out = new ArrayList<>();
        for (String part : new String(body, LATIN1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) {
                continue;
            }
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            out.add(new String(content.getBytes(LATIN1), UTF8));
        }
        return out;
    }

    private void serveFile(HttpExchange ex, String path, byte[] file) throws IOException {
        String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (m.lookingAt() && Integer.parseInt(m.group(1)) < file.length) {
            int from = Integer.parseInt(m.group(1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            send(ex, 206, type, Arrays.copyOfRange(file, from, file.length));
            return;
        }
        send(ex, 200, type, file);
    }

    private static void sendJson(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    // data/files/a/b.x is served at /a/b.x
    private void loadFiles(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                loadFiles(f, prefix + "/" + f.getName());
            } else {
                files.put(prefix + "/" + f.getName(), read(f));
            }
        }
    }

    // data/zips/a/b/ is served zipped at /a/b.zip (its files at the archive root) and unzipped at /a/b/...
    private void loadZips(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (!f.isDirectory()) {
                continue;
            }
            boolean leaf = true;
            for (File c : f.listFiles()) {
                leaf &= c.isFile();
            }
            if (leaf) {
                files.put(prefix + "/" + f.getName() + ".zip", zip(f));
                loadFiles(f, prefix + "/" + f.getName());
            } else {
                loadZips(f, prefix + "/" + f.getName());
            }
        }
    }

    // Fixed entry times, so the same folder always gives the same zip and md5
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] list = dir.listFiles();
        Arrays.sort(list);
        for (File f : list) {
            ZipEntry entry = new ZipEntry(f.getName());
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(read(f));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // images.properties: path=#RRGGBB, each drawn as an 8x8 PNG of that colour
    private void drawImages(File list) throws IOException {
        if (!list.isFile()) {
            return;
        }
        Properties images = new Properties();
        InputStream in = new FileInputStream(list);
        try {
            images.load(in);
        } finally {
            in.close();
        }
        for (String path : images.stringPropertyNames()) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(images.getProperty(path).trim()).getRGB();
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            files.put(path, png.toByteArray());
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

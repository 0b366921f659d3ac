// Stand-in for the app's server, written for local runs and tests. It is not the real service:
// it answers the endpoints the app calls from its own in-memory state, on 127.0.0.1 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry point. Command line: {@code java -cp target/stubserver stubserver.StubServer [port]}
 * (default 8735). In tests: {@code StubServer s = StubServer.start(0); ... s.stop();}.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8735;
    static final String APK_PATH = "/download/valnolix.apk";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Draws draws = new Draws(20260101L);
    private final Matrices matrices = new Matrices();
    private final Accounts accounts = new Accounts();
    private final List<String> exceptionLog = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Service root as the app's HttpUtil.baseUrl expects it, e.g. "http://127.0.0.1:8735". */
    public String root() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Tests only: marks a pending order paid (status 3). False when no such pending order. */
    public boolean approveOrder(String orderId) {
        return accounts.approve(orderId);
    }

    /** Recorded mails, each "to\ttitle\tcontent". */
    public List<String> sentMails() {
        return accounts.mails();
    }

    /** Recorded SaveExceptionInfo calls, each "ct\terrorMsg". */
    public List<String> exceptionLog() {
        synchronized (exceptionLog) {
            return new ArrayList<>(exceptionLog);
        }
    }

    /** Tests only: gives a user an e-mail address (registration has no field for it). */
    public boolean setUserEmail(String loginName, String email) {
        return accounts.setEmail(loginName, email);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("Stub server (stand-in for the app's server) on " + s.root());
    }

    // ---- HTTP ----

    private static Map<String, String> parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return into;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<>());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            switch (path) {
                case "/ajax/testconnect.ashx": text(ex, 200, "ok"); break;
                case "/ajax/getmatrixinfo.ashx": text(ex, 200, Matrices.gzipBase64(matrices.infoText(mt(p.get("mt"))))); break;
                case "/ajax/getmatrixbyfilename.ashx": json(ex, matrices.byFileName(p.get("fileName"))); break;
                case "/ajax/saveexceptioninfo.ashx":
                    exceptionLog.add(p.getOrDefault("ct", "") + "\t" + p.getOrDefault("errorMsg", ""));
                    text(ex, 200, "ok");
                    break;
                case "/ajax/getwininfo2.ashx": json(ex, draws.winInfo(p.getOrDefault("LotteryType", ""))); break;
                case "/ajax/getwininfoset.ashx":
                    json(ex, draws.winInfoSet(p.getOrDefault("LotteryType", ""), p.getOrDefault("IssureCount", "30")));
                    break;
                case "/ajax/getomissionchartinfo.ashx":
                    json(ex, draws.omission(p.getOrDefault("LotteryType", ""), p.getOrDefault("IssureCount", "50"),
                            p.getOrDefault("ChartType", "0")));
                    break;
                case "/ajax/getrecommentnumberset.ashx":
                    json(ex, draws.recommend(p.getOrDefault("LotteryType", ""), p.getOrDefault("IssureCount", "10")));
                    break;
                case "/ajax/synchronization.ashx": json(ex, accounts.sync(p)); break;
                case "/ajax/register.ashx": json(ex, accounts.register(p)); break;
                case "/ajax/createorder.ashx": json(ex, accounts.createOrder(p)); break;
                case "/ajax/getneworder.ashx": json(ex, accounts.newOrder(p)); break;
                case "/ajax/getcommissioninfo.ashx": json(ex, accounts.commission(p)); break;
                case "/ajax/unboundphone.ashx": text(ex, 200, accounts.unbind(p)); break;
                case "/ajax/modifypassword.ashx": text(ex, 200, accounts.modifyPassword(p)); break;
                case "/ajax/getuserinfo.ashx": json(ex, accounts.userInfo(p)); break;
                case "/ajax/sendemail.ashx": json(ex, accounts.sendEmail(p)); break;
                case "/ajax/resetpassword.ashx": json(ex, accounts.resetPassword(p)); break;
                case "/ajax/getapkurl.ashx": text(ex, 200, hostRoot(ex) + APK_PATH); break;
                case "/images/apk.png": bytes(ex, 200, "image/png", qrPng(hostRoot(ex) + APK_PATH)); break;
                case APK_PATH: bytes(ex, 200, "application/vnd.android.package-archive", apk()); break;
                default: text(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            text(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private static int mt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 2;
        }
    }

    /** The root the client used (its Host header), so links work from an emulator too. */
    private String hostRoot(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? root() : "http://" + host;
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        bytes(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        bytes(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- generated files ----

    /**
     * A small grey-scale PNG that looks like a QR code: three finder squares and a module pattern
     * taken from the SHA-256 of the text. It is not a decodable QR code.
     */
    static byte[] qrPng(String text) {
        int modules = 25, scale = 6, quiet = 2, size = (modules + 2 * quiet) * scale;
        byte[] seed;
        try {
            seed = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        boolean[][] dark = new boolean[modules][modules];
        for (int y = 0; y < modules; y++)
            for (int x = 0; x < modules; x++) {
                int bit = (y * modules + x) % (seed.length * 8);
                dark[y][x] = ((seed[bit / 8] >> (bit % 8)) & 1) != 0 ^ ((x * y) % 3 == 0);
            }
        for (int[] c : new int[][]{{0, 0}, {modules - 7, 0}, {0, modules - 7}}) // finder squares
            for (int dy = -1; dy <= 7; dy++)
                for (int dx = -1; dx <= 7; dx++) {
                    int x = c[0] + dx, y = c[1] + dy;
                    if (x < 0 || y < 0 || x >= modules || y >= modules) continue;
                    int d = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                    dark[y][x] = d != 2 && d != 4;
                }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int py = 0; py < size; py++) {
            raw.write(0); // filter: none
            for (int px = 0; px < size; px++) {
                int mx = px / scale - quiet, my = py / scale - quiet;
                boolean on = mx >= 0 && my >= 0 && mx < modules && my < modules && dark[my][mx];
                raw.write(on ? 0 : 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 0)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(z, new Deflater(9))) {
            dos.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The file behind the download address: a zip stand-in for the app package, not installable. */
    static byte[] apk() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in package served by the local stub server. It is not an installable app.\n"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}

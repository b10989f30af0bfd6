// Stand-in for the ad service. The real ads are not rebuilt here; this only answers
// like the service does: a banner page with one link per command kind (save, errors,
// landing page, crazy, expando, link, interstitial), the impression report, the app
// list upload, the ad request, the clicker, plus a small landing page, an interstitial
// page, a PNG image, placeholder video bytes and a tiny PDF.
// It is for tests (used in the same JVM) and for the example run:
//   java stubs/com/gartetec/stub/AdServerStub.java 8099
package com.gartetec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServerStub {
    public static final String KEY = "DG4ef0F6dH0JAU0LSABj";
    public static final List<String> KINDS = List.of("save", "error404", "error500", "error1010",
            "landing_page", "crazy", "expando", "expando_video", "link", "interstitial", "interstitial_video");

    private static final Pattern CLICKER = Pattern.compile("^/kernel/v\\d+/([^/]+)/clicker$");
    private static final String OK = "{\"success\":\"true\"}";
    private static final String FAIL = "{\"success\":\"false\"}";

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final List<Hit> hits = new ArrayList<>();
    private final Set<String> clickerPaths = new HashSet<>();
    private volatile boolean printHits;
    private byte[] png;

    public AdServerStub(int port) { this.requestedPort = port; }

    public AdServerStub start() throws IOException {
        png = makePng();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() { return server != null ? server.getAddress().getPort() : requestedPort; }

    public String url(String path) { return "http://127.0.0.1:" + port() + path; }

    // ---- wsinfo encoding ----

    private static String xor(String text) {
        char[] out = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            out[i] = (char) (text.charAt(i) ^ KEY.charAt(i % KEY.length()));
        }
        return new String(out);
    }

    public static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(xor(text).getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String wsinfo) {
        if (wsinfo == null) return null;
        StringBuilder s = new StringBuilder(wsinfo.replaceAll("\\s", ""));
        while (s.length() % 4 != 0) s.append('=');
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(s.toString());
            return xor(new String(bytes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Map<String, String> parseQuery(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(name, value); // malformed %-escape: keep it raw
            }
        }
        return map;
    }

    private static String urlEnc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    // ---- recorded requests ----

    public synchronized List<Hit> hits() { return new ArrayList<>(hits); }

    public synchronized List<Hit> hits(String pathPrefix) {
        List<Hit> out = new ArrayList<>();
        for (Hit h : hits) if (h.path.startsWith(pathPrefix)) out.add(h);
        return out;
    }

    public static final class Hit {
        public final String method, path, query, body;
        public final String wsinfo; // decoded wsinfo text, or null
        public final int status;

        Hit(String method, String path, String query, String body, String wsinfo, int status) {
            this.method = method; this.path = path; this.query = query;
            this.body = body; this.wsinfo = wsinfo; this.status = status;
        }

        @Override
        public String toString() {
            String q = query.length() > 60 ? query.substring(0, 60) + "..." : query;
            String line = method + " " + path + (q.isEmpty() ? "" : "?" + q) + " -> " + status
                    + (body.isEmpty() ? "" : " body=" + body.length() + "b")
                    + (wsinfo == null ? "" : " wsinfo[" + wsinfo + "]");
            return line.replace('\r', ' ').replace('\n', ' ');
        }
    }

    // ---- banner links ----

    private String command(String kind) {
        String p = url("");
        switch (kind) {
            case "save": return "{\"save\":{\"did\":\"did-1\",\"wsudid\":\"udid-1\"}}";
            case "error404": return "{\"error\":{\"404\":\"not found\"}}";
            case "error500": return "{\"error\":{\"500\":\"server error\"}}";
            case "error1010": return "{\"error\":{\"1010\":\"bad device\"}}";
            case "landing_page": return "{\"wsad\":[{\"display\":\"landing_page\",\"url\":\"" + p + "/page\",\"toolbar\":true,"
                    + "\"transparent\":false,\"close_button\":true,\"duration\":0}]}";
            case "crazy": return "{\"wsad\":[{\"display\":\"crazy\",\"url\":\"" + p + "/page\",\"transparent\":true,"
                    + "\"close_button\":true,\"duration\":3000}]}";
            case "expando": return "{\"wsad\":[{\"display\":\"expando\",\"mode\":2,\"image_url\":\"" + p + "/image.png\",\"duration\":0}]}";
            case "expando_video": return "{\"wsad\":[{\"display\":\"expando\",\"mode\":1,\"image_url\":\"" + p + "/image.png\","
                    + "\"video_url\":\"" + p + "/video.mp4\",\"duration\":5000}]}";
            case "link": return "{\"wsad\":[{\"display\":\"link\",\"url\":\"" + p + "/page\"}]}";
            case "interstitial": return "{\"wsad\":[{\"display\":\"interstitial\",\"mode\":2,\"url\":\"" + p + "/interstitial\"}]}";
            case "interstitial_video": return "{\"wsad\":[{\"display\":\"interstitial\",\"mode\":1,\"url\":\"" + p + "/interstitial\","
                    + "\"image_url\":\"" + p + "/image.png\",\"video_url\":\"" + p + "/video.mp4\"}]}";
            default: throw new IllegalArgumentException("unknown kind: " + kind);
        }
    }

    /** The click link for one command kind; its wsinfo has the '=' padding removed. */
    public String link(String kind, String appid) {
        String text = "cmd=" + urlEnc(command(kind)) + "&appid=" + urlEnc(appid) + "&impression_id=imp-" + kind;
        String e = encode(text);
        while (e.endsWith("=")) e = e.substring(0, e.length() - 1);
        return url("/click?wsinfo=" + e);
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            String raw = parseQuery(query).get("wsinfo");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (raw == null && method.equals("POST") && (type == null || type.contains("x-www-form-urlencoded"))) {
                raw = parseQuery(body).get("wsinfo");
            }
            String wsinfo = raw == null ? null : decode(raw);
            Map<String, String> ws = parseQuery(wsinfo);

            int status = 200;
            String ctype = "application/json";
            byte[] out;
            Matcher clicker = CLICKER.matcher(path);
            boolean get = method.equals("GET"), post = method.equals("POST");

            if (get && path.equals("/banner")) {
                String appid = ws.get("appid");
                if (wsinfo == null || appid == null) {
                    status = 400;
                    ctype = "text/plain";
                    out = text("bad wsinfo");
                } else {
                    ctype = "text/html; charset=utf-8";
                    out = text(bannerPage(appid, ws.get("width"), ws.get("height")));
                }
            } else if (post && path.equals("/report")) {
                out = text(ws.containsKey("impression_id") && ws.containsKey("appid") ? OK : FAIL);
            } else if (post && path.equals("/applist")) {
                out = text(ws.containsKey("alist") ? OK : FAIL);
            } else if ((get || post) && path.equals("/request")) {
                String appid = ws.get("appid");
                out = text(appid == null ? FAIL : "{\"success\":\"true\",\"appid\":\"" + jsonEsc(appid)
                        + "\",\"banner\":\"" + url("/banner") + "\"}");
            } else if (get && clicker.matches()) {
                boolean first;
                synchronized (this) { first = clickerPaths.add(path); }
                ctype = "text/plain";
                if (clicker.group(1).startsWith("retry") && first) {
                    status = 500;
                    out = text("try again");
                } else {
                    out = text("clicked");
                }
            } else if (get && path.equals("/page")) {
                ctype = "text/html; charset=utf-8";
                out = text("<html><head><title>Stub landing page</title></head>"
                        + "<body><h1>Stub landing page</h1><p>This page stands in for an advertiser's site.</p></body></html>");
            } else if (get && path.equals("/interstitial")) {
                ctype = "text/html; charset=utf-8";
                out = text("<html><head><title>Stub interstitial</title></head><body><h1>Stub interstitial</h1>"
                        + "<p><a href=\"" + url("/kernel/v1/click-1/clicker?impression_id=imp-interstitial") + "\">click</a></p>"
                        + "<p><a href=\"" + url("/kernel/v1/retry-1/clicker?impression_id=imp-interstitial") + "\">click (retry)</a></p>"
                        + "</body></html>");
            } else if (get && path.equals("/image.png")) {
                ctype = "image/png";
                out = png;
            } else if (get && path.equals("/video.mp4")) {
                // Placeholder bytes only (an "ftyp" box header); this is NOT a playable video.
                ctype = "video/mp4";
                out = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            } else if (get && path.equals("/file.pdf")) {
                ctype = "application/pdf";
                out = makePdf();
            } else {
                status = 404;
                ctype = "text/plain";
                out = text("not found");
            }

            Hit hit = new Hit(method, path, query, body, wsinfo, status);
            synchronized (this) { hits.add(hit); }
            if (printHits) System.out.println(hit);

            ex.getResponseHeaders().set("Content-Type", ctype);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private String bannerPage(String appid, String width, String height) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><title>Stub banner</title></head><body>\n");
        sb.append("<p>appid=").append(html(appid)).append(" width=").append(html(width))
          .append(" height=").append(html(height)).append("</p>\n");
        for (String kind : KINDS) {
            sb.append("<p><a href=\"").append(link(kind, appid)).append("\">").append(kind).append("</a></p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static byte[] text(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsonEsc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

    private static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** A minimal one-page PDF with a line of text; xref offsets are computed. */
    private static byte[] makePdf() {
        String stream = "BT /F1 18 Tf 40 100 Td (Stub PDF) Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
          .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    public static void main(String[] args) {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        stub.printHits = true;
        try {
            stub.start();
        } catch (IOException e) {
            System.err.println("AdServerStub could not start: " + e);
            System.exit(1);
        }
        System.err.println("AdServerStub listening on " + stub.url("/") + " (stdout: one line per request)");
    }
}

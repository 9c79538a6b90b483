/*
 * STAND-IN for the outside OCR server that the TBQ server forwards OCR work to (PDFServiceUtil).
 * The real one cannot be had here; this serves only the calls the TBQ server makes, and does the
 * OCR for real with Debian's tesseract-ocr (pdftoppm from poppler-utils renders the page).
 *
 *   java stubs/ocr-server/OcrServer.java <port> <workDir>
 *
 * Point the TBQ server at it with StartParameters "ocrtesthost": "http://127.0.0.1:<port>" and
 * "ocrUrl": "http://127.0.0.1:<port>/ocr". Calls served (all POST, listening on 127.0.0.1 only):
 *   /api/authenticate                        -> {"id_token": ...}; the others need "Bearer <it>"
 *   /ocr  (v1, dispatched on "service")      upload (multipart jsonPart + dataPart), hasupload,
 *                                            query, download
 *   /ocrservice/api/v3/{hasupload,upload,ocr,query,download,cancel,remaintime}/{md5}   (v2)
 * PDFs are kept as <workDir>/<md5>.pdf; pages (1-based) are read one at a time in the background,
 * with the states of PDFOCRManager: 0 waiting, 1 running, 2 done, 3 failed. A download answers a
 * zip holding <md5>_<page>_<languages>[_<version>][_custom].<exports>, the name
 * ServerConfiguration.getOCR[Custom]PageFileName gives (v2 always uses the custom name).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OcrServer {
    static final String TOKEN = "stand-in-token";
    static final Map<String, String> LANGS = Map.of("english", "eng", "chinese", "chi_sim",
            "chinesesimplified", "chi_sim", "chinesetraditional", "chi_tra", "german", "deu",
            "french", "fra", "spanish", "spa", "japanese", "jpn", "russian", "rus");
    static Path work;
    /** page state by md5/page/tesseract-languages */
    static final Map<String, Integer> states = new ConcurrentHashMap<>();
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    static final AtomicInteger taskIds = new AtomicInteger();
    static volatile long secondsPerPage = 5;

    public static void main(String[] args) throws Exception {
        work = Path.of(args[1]).toAbsolutePath();
        Files.createDirectories(work);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", OcrServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("OCR stand-in listening on http://127.0.0.1:" + args[0] + ", work dir " + work);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(ex.getRequestMethod() + " " + path);
            if (path.equals("/api/authenticate")) {
                send(ex, 200, json("id_token", TOKEN));
                return;
            }
            if (!("Bearer " + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, json("statuscode", 0));
                return;
            }
            Map<String, Object> req;
            byte[] data = null;
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = multipart(body, ct);
                req = parseJson(new String(parts.getOrDefault("jsonPart", "{}".getBytes()), StandardCharsets.UTF_8));
                data = parts.get("dataPart");
            } else {
                req = parseJson(new String(body, StandardCharsets.UTF_8));
            }
            String[] p = path.split("/");
            if (path.equals("/ocr")) {
                v1(ex, str(req.get("service")), req, data);
            } else if (path.startsWith("/ocrservice/api/v3/") && p.length == 6) {
                v2(ex, p[4], p[5], req, data);
            } else {
                send(ex, 404, json("statuscode", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 400, json("statuscode", 0));
        }
    }

    static void v1(HttpExchange ex, String service, Map<String, Object> req, byte[] data) throws Exception {
        String md5 = str(req.get("md5"));
        String lang = tessLang(str(req.get("languages")));
        switch (service) {
            case "upload":
                if (!store(md5, data)) {
                    send(ex, 200, json("statuscode", 0));
                    return;
                }
                // fall through: the upload also starts the OCR of the listed pages
            case "hasupload":
                if (!pdf(md5).exists()) {
                    send(ex, 200, json("statuscode", 0));
                    return;
                }
                enqueue(md5, pages(req.get("pageindexes")), lang);
                send(ex, 200, json("statuscode", 1));
                return;
            case "query":
                query(ex, md5, req.get("pageindex"), lang);
                return;
            case "download":
                boolean custom = "true".equals(str(req.get("custom")));
                download(ex, md5, req.get("pageindex"), lang, str(req.get("languages")),
                        str(req.get("ocrVersion")), custom, str(req.get("exports")));
                return;
            default:
                send(ex, 400, json("statuscode", 0));
        }
    }

    static void v2(HttpExchange ex, String op, String md5, Map<String, Object> req, byte[] data) throws Exception {
        String lang = tessLang(str(req.get("languages")));
        switch (op) {
            case "hasupload":
                send(ex, 200, json("statuscode", pdf(md5).exists() ? 1 : 0));
                return;
            case "upload":
                send(ex, 200, json("statuscode", store(md5, data) ? 1 : 0));
                return;
            case "ocr":
                if (!pdf(md5).exists()) {
                    send(ex, 200, json("statuscode", 0));
                    return;
                }
                enqueue(md5, pages(req.get("pageIndexes")), lang);
                send(ex, 200, json("statuscode", 1, "id", taskIds.incrementAndGet()));
                return;
            case "query":
                query(ex, md5, req.get("pageIndex"), lang);
                return;
            case "download":
                String exports = req.get("exportFormat") == null ? "txt" : str(req.get("exportFormat"));
                download(ex, md5, req.get("pageIndex"), lang, str(req.get("languages")),
                        str(req.get("version")), true, exports);
                return;
            case "cancel":
                int cancelled = 0;
                for (Map.Entry<String, Integer> e : states.entrySet()) {
                    if (e.getKey().startsWith(md5 + "/") && e.getValue() == 0 && states.remove(e.getKey(), 0)) {
                        cancelled++;
                    }
                }
                send(ex, 200, json("statuscode", pdf(md5).exists() ? 1 : 0, "cancelled", cancelled));
                return;
            case "remaintime":
                long mine = 0, all = 0;
                for (Map.Entry<String, Integer> e : states.entrySet()) {
                    if (e.getValue() < 2) {
                        all++;
                        mine += e.getKey().startsWith(md5 + "/") ? 1 : 0;
                    }
                }
                // the worker is first-in first-out, so this md5 is done by the time all queued pages are
                send(ex, 200, json("statuscode", 1, "remaintime", mine == 0 ? 0 : all * secondsPerPage));
                return;
            default:
                send(ex, 404, json("statuscode", 0));
        }
    }

    static void query(HttpExchange ex, String md5, Object page, String lang) throws IOException {
        Integer s = page == null ? null : states.get(key(md5, page, lang));
        send(ex, 200, s == null ? json("statuscode", 0) : json("statuscode", 1, "ocrstate", s));
    }

    static void download(HttpExchange ex, String md5, Object page, String lang, String languages,
            String version, boolean custom, String exports) throws IOException {
        File text = page == null ? null : textFile(key(md5, page, lang));
        if (text == null || !text.exists() || !Integer.valueOf(2).equals(states.get(key(md5, page, lang)))) {
            send(ex, 404, json("statuscode", 0));
            return;
        }
        String name = md5 + "_" + Integer.parseInt(str(page)) + "_" + languages + (version.isEmpty() ? "" : "_" + version)
                + (custom ? "_custom" : "") + "." + exports;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(text.toPath()));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** Keeps the PDF under its md5; false when the md5 is malformed or does not match the bytes. */
    static boolean store(String md5, byte[] data) throws Exception {
        if (pdf(md5).exists()) {
            return true;
        }
        if (data == null || !md5.equals(hex(MessageDigest.getInstance("MD5").digest(data)))) {
            return false;
        }
        Path tmp = Files.createTempFile(work, "up", ".tmp");
        Files.write(tmp, data);
        Files.move(tmp, pdf(md5).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    static void enqueue(String md5, List<Integer> pages, String lang) {
        for (int page : pages) {
            String key = key(md5, page, lang);
            Integer s = states.get(key);
            if (s != null && s != 3) {
                continue;
            }
            states.put(key, 0);
            worker.submit(() -> ocr(key, md5, page, lang));
        }
    }

    /** One page: pdftoppm renders it at 300 dpi, tesseract reads it. */
    static void ocr(String key, String md5, int page, String lang) {
        if (!states.replace(key, 0, 1)) {
            return; // cancelled
        }
        long start = System.currentTimeMillis();
        try {
            Path dir = Files.createDirectories(work.resolve(md5));
            String png = dir.resolve(page + "").toString();
            run("pdftoppm", "-f", "" + page, "-l", "" + page, "-r", "300", "-png", "-singlefile",
                    pdf(md5).getPath(), png);
            byte[] text = run("tesseract", png + ".png", "stdout", "-l", lang);
            Files.write(textFile(key).toPath(), text);
            Files.deleteIfExists(Path.of(png + ".png"));
            states.put(key, 2);
            secondsPerPage = Math.max(1, (System.currentTimeMillis() - start + 999) / 1000);
        } catch (Exception e) {
            System.out.println("OCR of " + key + " failed: " + e.getMessage());
            states.put(key, 3);
        }
    }

    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException(cmd[0] + " exited with " + p.exitValue());
        }
        return out;
    }

    static String key(String md5, Object page, String lang) {
        return md5 + "/" + Integer.parseInt(str(page)) + "/" + lang;
    }

    static File textFile(String key) {
        String[] k = key.split("/");
        return work.resolve(k[0]).resolve(k[1] + "_" + k[2] + ".txt").toFile();
    }

    static File pdf(String md5) {
        if (!md5.matches("[0-9a-f]{32}")) {
            throw new IllegalArgumentException("bad md5: " + md5);
        }
        return work.resolve(md5 + ".pdf").toFile();
    }

    /** "English" -> "eng"; several languages ("English;Chinese") are joined with '+'. */
    static String tessLang(String languages) {
        List<String> codes = new ArrayList<>();
        for (String l : languages.split("[;,+ ]+")) {
            if (!l.isEmpty()) {
                codes.add(LANGS.getOrDefault(l.toLowerCase(), l.toLowerCase().replaceAll("[^a-z_]", "")));
            }
        }
        return codes.isEmpty() ? "eng" : String.join("+", codes);
    }

    /** "1;2;3" (v1) or [1,2,3] (v2) */
    static List<Integer> pages(Object o) {
        List<Integer> pages = new ArrayList<>();
        for (Object p : o instanceof List ? (List<?>) o : List.of(str(o).split(";"))) {
            if (!str(p).trim().isEmpty()) {
                pages.add(Integer.parseInt(str(p).trim()));
            }
        }
        return pages;
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? "" + ((Double) o).longValue() : o.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            sb.append(kv[i + 1] instanceof String ? "\"" + kv[i + 1] + "\"" : kv[i + 1]);
        }
        return sb.append("}").toString();
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Part name -> bytes of a multipart/form-data body. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            parts.put(name, content);
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // A small JSON reader: objects, arrays, strings, numbers (as Double), true/false/null.
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseJson(String s) {
        Object o = new Json(s.trim().isEmpty() ? "{}" : s).value();
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                        }
                    }
                    sb.append(d);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String w = s.substring(start, i);
            return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null : Double.valueOf(w);
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }
    }
}

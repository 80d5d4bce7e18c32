/* Stand-in for the app's page server, for runs and tests: java stubs/PageServer.java PORT FOLDER (127.0.0.1 only).
 * GET /?action=NAME&k=v -> FOLDER/NAME.json with each ${k} = decoded k, JSON-escaped ("" if absent), and
 * ${host} = "http://" + the Host header + "/". Other paths -> that file in FOLDER. Else 404. */
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PageServer {
    public static void main(String[] a) throws IOException {
        System.out.println(start(Integer.parseInt(a[0]), new File(a[1])).getAddress());
    }

    public static HttpServer start(int port, File folder) throws IOException {
        File root = folder.getCanonicalFile();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", x -> {
            try (x) {
                URI u = x.getRequestURI();
                Map<String, String> q = new HashMap<>();
                for (String p : ("" + u.getRawQuery()).split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0) q.putIfAbsent(dec(p.substring(0, i)), dec(p.substring(i + 1)));
                }
                String h = x.getRequestHeaders().getFirst("Host"), n = u.getPath(), a = q.get("action");
                q.put("host", "http://" + (h != null ? h : "127.0.0.1:" + s.getAddress().getPort()) + "/");
                boolean page = n.equals("/");
                if (page) n = a != null && a.matches("\\w+") ? a + ".json" : "";
                File f = new File(root, n).getCanonicalFile();
                if (!x.getRequestMethod().equals("GET") || !f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
                    x.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] b = Files.readAllBytes(f.toPath());
                if (page) b = Pattern.compile("\\$\\{([^}]*)}").matcher(new String(b, UTF_8))
                        .replaceAll(m -> Matcher.quoteReplacement(esc(q.getOrDefault(m.group(1), "")))).getBytes(UTF_8);
                n = f.getName();
                x.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : (n.endsWith(".html") ? "text/html" : "application/json") + "; charset=utf-8");
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
            }
        });
        s.start();
        return s;
    }

    static String dec(String v) {
        return URLDecoder.decode(v, UTF_8);
    }

    static String esc(String v) {
        StringBuilder b = new StringBuilder();
        for (char c : v.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : c);
        return b.toString();
    }
}

/*
 * Stand-in for the app's servers (channel list, programme schedule XML, chapter list JSON and the
 * time page), which can't be had here. It computes its answers from schedule.txt beside it. The
 * app reaches it with its URLs unchanged through Java's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive with absolute URLs and
 * are answered by their path.
 * Run by itself: java stubs/backend/BackendServer.java PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final int CHAPTER_SECONDS = 300;
    private static final Pattern SCHEDULE = Pattern.compile(
            "/nettv/2011jiemudan/xmldata/(\\d{4})/(\\d{2})/(\\d{2})/([^/]+)\\.xml");

    /** Channel key to its programmes, each {"HH:mm", title}; names keeps the channel names. */
    private final Map<String, List<String[]>> programmes = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final HttpServer server;

    public BackendServer(int port, Path data) throws IOException {
        List<String[]> current = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.matches("\\d{2}:\\d{2} .*")) {
                current.add(new String[] {line.substring(0, 5), line.substring(6).trim()});
            } else {
                String[] channel = line.split(",", 2);
                names.put(channel[0], channel[1]);
                current = new ArrayList<>();
                programmes.put(channel[0], current);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher schedule = SCHEDULE.matcher(path);
        String body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/media/ims/huibo_list.php")) {
            body = "{\"key\":" + jsonArray(names.keySet()) + ",\"name\":" + jsonArray(names.values()) + "}";
        } else if (schedule.matches() && programmes.containsKey(schedule.group(4))) {
            LocalDate date = LocalDate.of(Integer.parseInt(schedule.group(1)),
                    Integer.parseInt(schedule.group(2)), Integer.parseInt(schedule.group(3)));
            body = scheduleXml(programmes.get(schedule.group(4)), date);
            type = "text/xml; charset=utf-8";
        } else if (path.equals("/api/liveback.do")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            body = chapters(exchange.getRequestHeaders().getFirst("Host"), query.get("channel"),
                    Long.parseLong(query.get("starttime")), Long.parseLong(query.get("endtime")));
        } else if (path.equals("/special/time/")) {
            // The app reads only the Date header, which the server adds to every answer.
            body = "ok";
            type = "text/plain";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Each programme ends where the next begins, the last at midnight; times in epoch seconds. */
    private static String scheduleXml(List<String[]> day, LocalDate date) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<schedule><programsback>");
        ZoneId zone = ZoneId.systemDefault();
        for (int i = 0; i < day.size(); i++) {
            long start = date.atTime(LocalTime.parse(day.get(i)[0])).atZone(zone).toEpochSecond();
            long end = i + 1 < day.size()
                    ? date.atTime(LocalTime.parse(day.get(i + 1)[0])).atZone(zone).toEpochSecond()
                    : date.plusDays(1).atStartOfDay(zone).toEpochSecond();
            xml.append("<program showTime=\"").append(day.get(i)[0]).append("\" title=\"")
                    .append(escapeXml(day.get(i)[1])).append("\" starttime=\"").append(start)
                    .append("\" endtime=\"").append(end).append("\"/>");
        }
        return xml.append("</programsback></schedule>").toString();
    }

    /** The span cut into CHAPTER_SECONDS chapters, the last one the remainder. */
    private static String chapters(String host, String channel, long start, long end) {
        StringBuilder list = new StringBuilder();
        for (long from = start; from < end; from += CHAPTER_SECONDS) {
            list.append(list.length() == 0 ? "" : ",").append("{\"url\":\"http://").append(host)
                    .append("/video/").append(channel).append('/').append(from).append(".mp4\",\"duration\":\"")
                    .append(Math.min(CHAPTER_SECONDS, end - from)).append("\"}");
        }
        return "{\"video\":{\"totalLength\":" + Math.max(0, end - start) + ",\"chapters\":[" + list + "]}}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String jsonArray(Iterable<String> values) {
        StringBuilder json = new StringBuilder("[");
        for (String value : values) {
            json.append(json.length() > 1 ? "," : "").append('"')
                    .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append(']').toString();
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BackendServer(port, Paths.get("stubs/backend/schedule.txt"));
        System.out.println("backend stub on 127.0.0.1:" + port);
    }
}

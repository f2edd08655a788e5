/*
 * Stand-in for the app's own web service (<server>/webservice/...), which can't be had here: a
 * small HTTP server over the JSON data and files in stubs/webservice. It answers the app's REST
 * calls under api/ and api2/, counts channel, slide and ad views, serves upload/ images and media/
 * files, and logs each request with its user agent, referer and origin.
 * Run: StubWebService PORT [DATA_DIR]
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class StubWebService {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Path dataDir;
    private final JsonObject data;
    /** Counters by name, such as "channel:3", "slide:1", "ad_view:7" and "ad_click:7". */
    public final Map<String, Integer> counters = new ConcurrentHashMap<>();
    /** One line per request: method, path, user agent, referer, origin. */
    public final List<String> requestLog = new CopyOnWriteArrayList<>();

    public StubWebService(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = GSON.fromJson(Files.readString(dataDir.resolve("data.json")), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservice/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int count(String name) {
        return counters.getOrDefault(name, 0);
    }

    public static void main(String[] args) throws IOException {
        StubWebService service = new StubWebService(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/webservice"));
        System.out.println("stub web service on http://127.0.0.1:" + service.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/webservice/".length());
        String line = exchange.getRequestMethod() + " /webservice/" + path
                + " | ua=" + exchange.getRequestHeaders().getFirst("User-Agent")
                + " | referer=" + exchange.getRequestHeaders().getFirst("Referer")
                + " | origin=" + exchange.getRequestHeaders().getFirst("Origin");
        requestLog.add(line);
        System.out.println("[stub] " + line);
        try {
            if (path.startsWith("api/") || path.startsWith("api2/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JsonObject answer = api(path.substring(path.indexOf('/') + 1), form(body));
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(answer).replace("{server}", server).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("analytics.php")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                counters.merge("ad_" + query.get("type") + ":" + query.get("ad_id"), 1, Integer::sum);
                send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("stats")) {
                JsonObject stats = new JsonObject();
                stats.add("counters", GSON.toJsonTree(counters));
                stats.add("requests", GSON.toJsonTree(requestLog));
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(stats).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = dataDir.resolve(path).normalize();
                if (!file.startsWith(dataDir.normalize()) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String call, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        boolean counted = call.equals("set_view_channel") || call.equals("set_view_slide");
        if (!counted && !data.get("api_key").getAsString().equals(form.get("api_key"))) {
            answer.addProperty("status", "invalid_key");
            return answer;
        }
        answer.addProperty("status", "ok");
        switch (call) {
            case "get_popular_posts": {
                List<JsonObject> channels = channels();
                channels.sort(Comparator.comparingInt((JsonObject c) -> views(c)).reversed());
                page(answer, channels, form);
                break;
            }
            case "get_category_index":
                answer.add("categories", data.get("categories"));
                break;
            case "get_category_posts":
                page(answer, channels().stream().filter(c -> c.get("cid").getAsString().equals(form.get("id")))
                        .collect(Collectors.toList()), form);
                break;
            case "get_search_results": {
                String text = form.getOrDefault("search", "");
                List<JsonObject> found = channels().stream()
                        .filter(c -> c.get("channel_name").getAsString().contains(text)
                                || c.get("channel_description").getAsString().contains(text))
                        .limit(Integer.parseInt(form.getOrDefault("count", "15")))
                        .collect(Collectors.toList());
                answer.addProperty("count_total", found.size());
                answer.add("posts", GSON.toJsonTree(found));
                break;
            }
            case "get_more_posts": {
                JsonArray links = new JsonArray();
                objects("more_posts").stream()
                        .filter(l -> l.get("channel_id").getAsString().equals(form.get("channel_id")))
                        .sorted(Comparator.comparingInt(l -> l.get("sort").getAsInt()))
                        .forEach(links::add);
                if (links.size() == 0) answer.addProperty("status", "no_posts");
                answer.add("posts", links);
                break;
            }
            case "get_slides":
                answer.add("slides", data.get("slides"));
                break;
            case "set_view_channel": {
                List<JsonObject> channels = objects("channels");
                for (JsonObject slide : objects("slides")) {
                    if (slide.get("channelInfo").isJsonObject()) channels.add(slide.getAsJsonObject("channelInfo"));
                }
                count(answer, "channel", channels, "channel_id", form.get("channel_id"));
                break;
            }
            case "set_view_slide":
                count(answer, "slide", objects("slides"), "ID", form.get("slide_id"));
                break;
            default:
                answer.addProperty("status", "unknown_call");
        }
        return answer;
    }

    /** Counts a view of a known id and answers it; an unknown id is not "ok". */
    private void count(JsonObject answer, String counter, List<JsonObject> known, String idField, String id) {
        if (known.stream().noneMatch(o -> o.get(idField).getAsString().equals(id))) {
            answer.addProperty("status", "not_found");
            return;
        }
        counters.merge(counter + ":" + id, 1, Integer::sum);
        JsonObject response = new JsonObject();
        response.addProperty("channel_id", id);
        answer.add("response", response);
    }

    private void page(JsonObject answer, List<JsonObject> channels, Map<String, String> form) {
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        int count = Integer.parseInt(form.getOrDefault("count", "15"));
        int from = Math.min(channels.size(), (page - 1) * count);
        answer.addProperty("count_total", channels.size());
        answer.add("posts", GSON.toJsonTree(channels.subList(from, Math.min(channels.size(), from + count))));
    }

    private int views(JsonObject channel) {
        return channel.get("views").getAsInt() + count("channel:" + channel.get("channel_id").getAsString());
    }

    /** The channels, each guide date set to today's Jalali date when its guide is marked for today. */
    private List<JsonObject> channels() {
        List<JsonObject> channels = objects("channels");
        for (JsonObject channel : channels) {
            if (channel.get("epg_date").getAsString().equals("today")) {
                channel.addProperty("epg_date", jalaliToday());
            }
        }
        return channels;
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    /** Today in the Jalali calendar as yyyy-MM-dd, by the usual day-count conversion. */
    public static String jalaliToday() {
        LocalDate today = LocalDate.now();
        long days = today.toEpochDay() - LocalDate.of(622, 3, 21).toEpochDay();
        // The 33-year leap rule, which holds for the present era.
        long year = 1 + (33 * days + 3) / 12053;
        while (jalaliStart(year + 1) <= days) year++;
        while (jalaliStart(year) > days) year--;
        long dayOfYear = days - jalaliStart(year);
        int month = dayOfYear < 186 ? (int) (dayOfYear / 31) + 1 : (int) ((dayOfYear - 186) / 30) + 7;
        long day = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    /** Days from 1 Farvardin of year 1 to 1 Farvardin of the given year. */
    private static long jalaliStart(long year) {
        long y = year - 1;
        return 365 * y + Math.floorDiv(8 * y + 29, 33);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the app's servers, which can't be had here: the wine-event API, its image server, the static
// map (a renderer stand-in that draws a plain map at the asked size), the Facebook Graph page lookup and the
// Twitter search API (app-only token and search/tweets.json). It runs in-process on the JDK's
// com.sun.net.httpserver at 127.0.0.1:PORT, the port that strings.xml names, and serves stubs/data/data.json
// and stubs/data/images. Users and their lists live in memory and change with save/remove.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer
{
    public static final int PORT = 18731;

    private static final Pattern ENTITY = Pattern.compile("([#@])(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);

    private final File folder;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final HttpServer server;

    private StubServer(File p_folder) throws IOException
    {
        folder = p_folder;
        data = JsonParser.parseString(Files.readString(new File(folder, "data.json").toPath())).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("usuarios"))
            users.put(user.getAsJsonObject().get("_id").getAsString(), user.getAsJsonObject());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves stubs/data, as read from the project's folder, until stop. */
    public static StubServer start() throws IOException
    {
        return new StubServer(new File("stubs/data"));
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange p_exchange) throws IOException
    {
        String path = p_exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/", -1);
        String arg = parts.length > 1 ? parts[parts.length - 1] : "";

        try
        {
            if (path.startsWith("/images/")) send_image(p_exchange, path.substring("/images/".length()));
            else if (path.equals("/staticmap")) send_map(p_exchange);
            else if (path.startsWith("/graph/")) send(p_exchange, 200, graph_page(parts[1]));
            else if (path.equals("/twitter/oauth2/token")) send(p_exchange, 200, twitter_token(p_exchange));
            else if (path.equals("/twitter/1.1/search/tweets.json")) twitter_search(p_exchange);
            else if (p_exchange.getRequestMethod().equals("POST")) send(p_exchange, 200, post(parts, read_body(p_exchange)));
            else if (parts[0].equals("eventos")) send(p_exchange, 200, data.get("eventos"));
            else if (parts[0].equals("Categorias")) send(p_exchange, 200, categorias(arg));
            else if (parts[0].equals("bodegas")) send(p_exchange, 200, bodegas(arg));
            else if (parts[0].equals("vino")) send_found(p_exchange, vino(arg));
            else if (parts[0].equals("tags")) send(p_exchange, 200, in_evento("tags", arg));
            else if (parts[0].equals("vinos") && parts[1].equals("topten")) send(p_exchange, 200, topten(arg));
            else send(p_exchange, 404, error("no such call"));
        }
        catch (RuntimeException err)
        {
            send(p_exchange, 400, error(String.valueOf(err.getMessage())));
        }
    }

    // ---------------------------------------------------------------------------------- the event API

    private JsonArray in_evento(String p_list, String p_evento)
    {
        JsonArray result = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(p_list))
            if (item.getAsJsonObject().get("evento").getAsString().equals(p_evento)) result.add(item.deepCopy());
        return result;
    }

    private JsonObject find(String p_list, String p_id)
    {
        for (JsonElement item : data.getAsJsonArray(p_list))
            if (item.getAsJsonObject().get("_id").getAsString().equals(p_id)) return item.getAsJsonObject();
        return null;
    }

    private JsonArray categorias(String p_evento)
    {
        JsonArray result = in_evento("categorias", p_evento);
        for (JsonElement categoria : result)
        {
            JsonArray vinos = new JsonArray();
            for (JsonElement id : categoria.getAsJsonObject().getAsJsonArray("vinos"))
            {
                JsonObject vino = find("vinos", id.getAsString());
                JsonObject item = new JsonObject();
                for (String key : new String[] { "_id", "nombre", "imagenlistado", "imagenbaner" }) item.add(key, vino.get(key));
                vinos.add(item);
            }
            categoria.getAsJsonObject().add("vinos", vinos);
        }
        return result;
    }

    /** The wineries with a wine at the event; all of them for an empty event. */
    private JsonArray bodegas(String p_evento)
    {
        Set<String> ids = new HashSet<>();
        for (JsonElement vino : data.getAsJsonArray("vinos"))
            if (p_evento.isEmpty() || vino.getAsJsonObject().get("evento").getAsString().equals(p_evento))
                ids.add(vino.getAsJsonObject().get("bodega").getAsString());

        JsonArray result = new JsonArray();
        for (JsonElement bodega : data.getAsJsonArray("bodegas"))
            if (ids.contains(bodega.getAsJsonObject().get("_id").getAsString())) result.add(bodega);
        return result;
    }

    private JsonObject vino(String p_id)
    {
        JsonObject vino = find("vinos", p_id);
        if (vino == null) return null;

        JsonObject result = vino.deepCopy();
        result.add("bodega", find("bodegas", vino.get("bodega").getAsString()));
        return result;
    }

    /** At most ten wines of the event, by the number of users who like them; data order breaks ties. */
    private JsonArray topten(String p_evento)
    {
        Map<String, Integer> likes = new HashMap<>();
        for (JsonObject user : users.values())
            for (JsonElement id : user.getAsJsonArray("megusta")) likes.merge(id.getAsString(), 1, Integer::sum);

        List<JsonObject> vinos = new ArrayList<>();
        for (JsonElement vino : in_evento("vinos", p_evento)) vinos.add(vino.getAsJsonObject());
        vinos.sort((a, b) -> likes.getOrDefault(b.get("_id").getAsString(), 0) - likes.getOrDefault(a.get("_id").getAsString(), 0));

        JsonArray result = new JsonArray();
        for (JsonObject vino : vinos.subList(0, Math.min(10, vinos.size())))
        {
            JsonObject item = new JsonObject();
            for (String key : new String[] { "_id", "nombre", "imagenlistado" }) item.add(key, vino.get(key));
            result.add(item);
        }
        return result;
    }

    private JsonElement post(String[] p_parts, JsonObject p_body)
    {
        if (p_parts[0].equals("save") && p_parts[1].equals("user")) return save_user(p_body);

        JsonObject user = users.get(p_body.get("user").getAsString());
        if (user == null || find("vinos", p_body.get("vino").getAsString()) == null) return error("no such user or wine");

        boolean save = p_parts[0].equals("save");
        JsonArray list = user.getAsJsonArray(p_parts[1].equals("tag") ? "tags" : p_parts[1]);
        JsonElement item = p_body.get("vino");
        if (p_parts[1].equals("tag"))
        {
            JsonObject tag = new JsonObject();
            tag.add("vino", p_body.get("vino"));
            tag.add("nombre", p_body.get("tag"));
            item = tag;
        }

        boolean changed = save ? !list.contains(item) : list.remove(item);
        if (save && changed) list.add(item);

        JsonObject result = new JsonObject();
        result.addProperty("result", changed ? "ok" : "unchanged");
        return result;
    }

    /** The user of this fbid, created with empty lists the first time it is seen. */
    private JsonArray save_user(JsonObject p_body)
    {
        String fbid = p_body.get("fbid").getAsString();
        JsonObject user = null;
        for (JsonObject item : users.values())
            if (item.get("fbid").getAsString().equals(fbid)) user = item;

        if (user == null)
        {
            user = p_body.deepCopy();
            user.addProperty("_id", "u" + (users.size() + 1));
            for (String list : new String[] { "megusta", "nomegusta", "favorito", "tags" }) user.add(list, new JsonArray());
            users.put(user.get("_id").getAsString(), user);
        }

        JsonArray result = new JsonArray();
        result.add(user);
        return result;
    }

    // ---------------------------------------------------------------------------------- images, map, Graph

    private void send_image(HttpExchange p_exchange, String p_file) throws IOException
    {
        File images = new File(folder, "images").getCanonicalFile();
        File file = new File(images, p_file).getCanonicalFile();

        if (!file.toPath().startsWith(images.toPath()) || !file.isFile()) send(p_exchange, 404, error("no such image"));
        else send_bytes(p_exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** A plain map of the asked size: land, two roads crossing at the centre and the marker on it. */
    private void send_map(HttpExchange p_exchange) throws IOException
    {
        Map<String, String> query = query(p_exchange);
        String[] size = query.get("size").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE8E4D8));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, height / 2 - 3, width, 6);
        graphics.fillRect(width / 2 - 3, 0, 6, height);
        if (query.containsKey("markers"))
        {
            graphics.setColor(new Color(0xD03030));
            graphics.fillOval(width / 2 - 8, height / 2 - 8, 16, 16);
        }
        graphics.dispose();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send_bytes(p_exchange, 200, "image/png", png.toByteArray());
    }

    private JsonObject graph_page(String p_page)
    {
        JsonObject pages = data.getAsJsonObject("facebook_pages");
        if (!pages.has(p_page))
        {
            JsonObject result = new JsonObject();
            result.add("error", error("Unsupported get request."));
            return result;
        }

        JsonObject result = new JsonObject();
        result.add("id", pages.get(p_page));
        return result;
    }

    // ---------------------------------------------------------------------------------- Twitter

    private JsonObject twitter_token(HttpExchange p_exchange) throws IOException
    {
        String authorization = p_exchange.getRequestHeaders().getFirst("Authorization");
        // Here any Basic header accepts a body holding grant_type=client_credentials, whereas
        // Twitter checks the consumer key and secret in that header and refuses wrong ones.
        if (authorization == null || !authorization.startsWith("Basic ") || !new String(p_exchange.getRequestBody().readAllBytes()).contains("grant_type=client_credentials"))
            throw new IllegalArgumentException("client credentials needed");

        // Each call mints a new token, and all of them stay valid; Twitter instead answers
        // repeated requests from one app with the same outstanding bearer token.
        String token = "token-" + (tokens.size() + 1);
        tokens.add(token);

        JsonObject result = new JsonObject();
        result.addProperty("token_type", "bearer");
        result.addProperty("access_token", token);
        return result;
    }

    /** Statuses whose text holds q, newest first, count a page, older pages through max_id. */
    private void twitter_search(HttpExchange p_exchange) throws IOException
    {
        String authorization = p_exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", "")))
        {
            send(p_exchange, 401, JsonParser.parseString("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
            return;
        }

        Map<String, String> query = query(p_exchange);
        String q = query.get("q");
        // count is used as given with no upper limit, whereas Twitter's standard search caps it at
        // 100.
        int count = Integer.parseInt(query.getOrDefault("count", "15"));
        long max_id = Long.parseLong(query.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement tweet : data.getAsJsonArray("tweets"))
        {
            JsonObject item = tweet.getAsJsonObject();
            if (item.get("id").getAsLong() <= max_id && item.get("text").getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                found.add(item);
        }
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));

        JsonArray statuses = new JsonArray();
        for (JsonObject tweet : found.subList(0, Math.min(count, found.size()))) statuses.add(status(tweet));

        String encoded_q = URLEncoder.encode(q, StandardCharsets.UTF_8);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("count", count);
        metadata.addProperty("query", encoded_q);
        if (found.size() > count)
        {
            long next_max_id = found.get(count - 1).get("id").getAsLong() - 1;
            metadata.addProperty("next_results", "?max_id=" + next_max_id + "&q=" + encoded_q + "&count=" + count + "&include_entities=1");
        }

        JsonObject result = new JsonObject();
        result.add("statuses", statuses);
        result.add("search_metadata", metadata);
        send(p_exchange, 200, result);
    }

    private JsonObject status(JsonObject p_tweet)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long created = System.currentTimeMillis() - p_tweet.get("minutes_ago").getAsLong() * 60000;

        JsonObject status = new JsonObject();
        status.add("id", p_tweet.get("id"));
        status.addProperty("created_at", format.format(new Date(created)));
        status.add("text", p_tweet.get("text"));
        status.add("user", p_tweet.get("user"));

        JsonArray hashtags = new JsonArray();
        JsonArray mentions = new JsonArray();
        Matcher matcher = ENTITY.matcher(p_tweet.get("text").getAsString());
        while (matcher.find())
        {
            JsonObject entity = new JsonObject();
            entity.addProperty(matcher.group(1).equals("#") ? "text" : "screen_name", matcher.group(2));
            JsonArray indices = new JsonArray();
            indices.add(matcher.start());
            indices.add(matcher.end());
            entity.add("indices", indices);
            (matcher.group(1).equals("#") ? hashtags : mentions).add(entity);
        }
        JsonObject entities = new JsonObject();
        entities.add("hashtags", hashtags);
        entities.add("user_mentions", mentions);
        status.add("entities", entities);
        return status;
    }

    // ---------------------------------------------------------------------------------- HTTP

    private static JsonObject error(String p_message)
    {
        JsonObject error = new JsonObject();
        error.addProperty("message", p_message);
        return error;
    }

    private static JsonObject read_body(HttpExchange p_exchange) throws IOException
    {
        return JsonParser.parseReader(new InputStreamReader(p_exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange p_exchange)
    {
        Map<String, String> result = new HashMap<>();
        String raw = p_exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                String[] item = pair.split("=", 2);
                result.put(URLDecoder.decode(item[0], StandardCharsets.UTF_8), item.length > 1 ? URLDecoder.decode(item[1], StandardCharsets.UTF_8) : "");
            }
        return result;
    }

    private static void send_found(HttpExchange p_exchange, JsonElement p_body) throws IOException
    {
        if (p_body == null) send(p_exchange, 404, error("not found"));
        else send(p_exchange, 200, p_body);
    }

    private static void send(HttpExchange p_exchange, int p_status, JsonElement p_body) throws IOException
    {
        send_bytes(p_exchange, p_status, "application/json; charset=utf-8", new Gson().toJson(p_body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send_bytes(HttpExchange p_exchange, int p_status, String p_type, byte[] p_body) throws IOException
    {
        p_exchange.getResponseHeaders().set("Content-Type", p_type);
        p_exchange.sendResponseHeaders(p_status, p_body.length);
        try (OutputStream out = p_exchange.getResponseBody())
        {
            out.write(p_body);
        }
    }
}

/*
 * Stand-in for the app's backend server (../shared/API.md): answers its endpoints on 127.0.0.1,
 * keeping users, children, drivers, notifications and uploaded photos in memory. It starts with
 * the drivers of drivers.json.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private static final String BASE = "/app/api/";

    private final HttpServer server;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> children = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private int nextId = 1;

    public BackendServer() throws IOException {
        InputStream seed = BackendServer.class.getResourceAsStream("/drivers.json");
        for (JsonElement driver : JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject d = driver.getAsJsonObject();
            d.addProperty("user_type", "1");
            users.put(d.get("id").getAsInt(), d);
            nextId = Math.max(nextId, d.get("id").getAsInt() + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The address to give the app as api.base.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data of each request received at this endpoint, oldest first. */
    public synchronized List<JsonObject> received(String endpoint) {
        return received.getOrDefault(endpoint, new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body = readAll(exchange.getRequestBody());
        if (endpoint.startsWith("uploads/")) {
            byte[] file = uploads.get(endpoint.substring("uploads/".length()));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
            return;
        }
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            readParts(body, type.substring(type.indexOf("boundary=") + 9), parts, fileNames);
            body = parts.get("data");
        }
        JsonObject data = parse(body).getAsJsonObject().getAsJsonObject("data");
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(data);
        JsonObject reply = answer(endpoint, data, parts.get("profile_image"), fileNames.get("profile_image"));
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonObject answer(String endpoint, JsonObject data, byte[] image, String imageName) {
        JsonObject user = userById(text(data, "user_id"));
        switch (endpoint) {
            case "registeruser":
                if (userByEmail(text(data, "email")) != null) {
                    return reply("0", "Email is already registered", null);
                }
                JsonObject created = new JsonObject();
                created.addProperty("id", nextId);
                for (String field : new String[]{"name", "email", "password", "phone_code", "phone", "device_token"}) {
                    created.addProperty(field, text(data, field));
                }
                created.addProperty("user_type", "2");
                users.put(nextId++, created);
                return reply("1", "Registration successful", null);
            case "login":
                JsonObject found = userByEmail(text(data, "email"));
                if (found == null || !text(data, "password").equals(text(found, "password"))) {
                    return reply("0", "Invalid email or password", null);
                }
                found.addProperty("device_token", text(data, "device_token"));
                return reply("1", "Login successful", publicUser(found));
            case "logout":
                if (user == null) {
                    return reply("0", "User not found", null);
                }
                user.remove("device_token");
                return reply("1", "Logout successful", null);
            case "forgotpassword":
                if (userByEmail(text(data, "email")) == null) {
                    return reply("0", "Email is not registered", null);
                }
                return reply("1", "Password reset instructions were sent to " + text(data, "email"), null);
            case "changepassword":
                JsonObject owner = userByEmail(text(data, "email"));
                if (owner == null) {
                    return reply("0", "Email is not registered", null);
                }
                owner.addProperty("password", text(data, "password"));
                return reply("1", "Password changed", null);
            case "userupdate":
                if (user == null) {
                    return reply("0", "User not found", null);
                }
                JsonObject other = userByEmail(text(data, "email"));
                if (other != null && other != user) {
                    return reply("0", "Email is already registered", publicUser(user));
                }
                for (String field : new String[]{"name", "email", "phone"}) {
                    user.addProperty(field, text(data, field));
                }
                if (image != null) {
                    String name = user.get("id").getAsInt() + "-" + imageName;
                    uploads.put(name, image);
                    user.addProperty("profile_image", baseUrl() + "uploads/" + name);
                }
                return reply("1", "Profile updated", publicUser(user));
            case "childlist":
                JsonArray list = new JsonArray();
                for (JsonObject child : children.values()) {
                    if (text(child, "user_id").equals(text(data, "user_id"))) {
                        list.add(publicChild(child));
                    }
                }
                return reply("1", "Children", list);
            case "addchild":
            case "updatechild":
                boolean update = endpoint.equals("updatechild");
                JsonObject child = children.get(number(text(data, "child_id")));
                if (update && (child == null || !text(child, "user_id").equals(text(data, "user_id")))) {
                    return reply("0", "Child not found", null);
                }
                String driverId = text(data, "driver_id");
                boolean noDriver = driverId.isEmpty() || driverId.equals("null");
                if (!noDriver && driver(driverId) == null) {
                    return reply("0", "Driver not found", null);
                }
                int childId = update ? number(text(data, "child_id")) : nextId++;
                JsonObject stored = data.deepCopy();
                stored.addProperty("child_id", childId);
                stored.addProperty("driver_id", noDriver ? "" : driverId);
                children.put(childId, stored);
                String verb = update ? "updated" : "added";
                JsonObject notification = new JsonObject();
                notification.addProperty("id", nextId++);
                notification.addProperty("user_id", text(data, "user_id"));
                notification.addProperty("message", text(data, "name") + " was " + verb);
                notification.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                notifications.add(0, notification);
                return reply("1", "Child " + verb, null);
            case "driverdetail":
                JsonObject driver = driver(text(data, "user_id"));
                return driver == null ? reply("0", "Driver not found", null) : reply("1", "Driver found", publicUser(driver));
            case "getlocation":
                JsonObject tracked = driver(text(data, "driver_id"));
                if (tracked == null) {
                    return reply("0", "Driver not found", null);
                }
                JsonObject location = new JsonObject();
                location.addProperty("driver_id", tracked.get("id").getAsString());
                for (String field : new String[]{"latitude", "longitude", "trip_status"}) {
                    location.add(field, tracked.get(field));
                }
                return reply("1", "Driver location", location);
            case "notificationlist":
                JsonArray messages = new JsonArray();
                for (JsonObject n : notifications) {
                    if (text(n, "user_id").equals(text(data, "user_id"))) {
                        JsonObject shown = n.deepCopy();
                        shown.remove("user_id");
                        messages.add(shown);
                    }
                }
                return reply("1", "Notifications", messages);
            default:
                return null;
        }
    }

    private JsonObject driver(String id) {
        JsonObject user = userById(id);
        return user != null && text(user, "user_type").equals("1") ? user : null;
    }

    private JsonObject userById(String id) {
        return users.get(number(id));
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (text(user, "email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"id", "name", "email", "phone", "phone_code", "profile_image", "user_type"}) {
            shown.add(field, user.has(field) ? user.get(field) : JsonNull.INSTANCE);
        }
        return shown;
    }

    private JsonObject publicChild(JsonObject child) {
        JsonObject shown = child.deepCopy();
        shown.remove("user_id");
        JsonObject driver = driver(text(child, "driver_id"));
        shown.remove("driver_id");
        shown.add("driver_detail", driver == null ? JsonNull.INSTANCE : publicUser(driver));
        return shown;
    }

    private static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonElement parse(byte[] json) {
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart body into its parts' bytes, by the name in each part's headers. */
    private static void readParts(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String name = attribute(headers, "name");
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            if (attribute(headers, "filename") != null) {
                fileNames.put(name, attribute(headers, "filename"));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}

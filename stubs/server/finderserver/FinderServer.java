/*
 * Stand-in for the finder server that FinderApi talks to (its BASE_URL): a small HTTP server on
 * 127.0.0.1 that answers every function FinderApi posts, in the same head/body JSON, from an
 * in-memory store (users, SMS codes, devices, positions, lost flags, the release record, the
 * terms URL). Test classpath only; tests reach the store through the static members below.
 */
package finderserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The server runs once per JVM and keeps its store in the copy of this class that the system class
 * loader loads. Robolectric loads test classes again in each sandbox class loader; a copy there
 * relays every static call to that one copy, so all sandboxes share one server and one store
 * (only JDK types pass: String, boolean, Map).
 */
public class FinderServer {

    private static final Class<?> HOME = home();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] DEVICE_FIELDS = {"sn", "use_type", "device_type", "device_name",
            "device_status", "bluetooth", "latitude", "longitude", "weixin_id", "imei", "bind_time",
            "files", "address", "online_status"};
    private static final String[] USER_FIELDS = {"image", "user_name", "mobile", "sex", "area",
            "user_signature", "weixin_id"};

    private static HttpServer server;
    private static String baseUrl;
    private static String signKey;
    private static String termsUrl;
    private static volatile boolean offline;
    private static int nextUid = 10001;
    private static final Random random = new Random();
    /** Users by mobile */
    private static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** SMS codes by unique id: mobile, code */
    private static final Map<String, Map<String, String>> codes = new HashMap<>();
    /** The last SMS code by mobile */
    private static final Map<String, String> lastCodes = new HashMap<>();
    /** Devices by sn; the owner's uid under "uid" */
    private static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Positions by sn, newest first */
    private static final Map<String, List<Map<String, String>>> positions = new HashMap<>();
    private static final Map<String, Map<String, String>> messages = new HashMap<>();
    private static Map<String, String> release;

    private static Class<?> home() {
        try {
            return Class.forName(FinderServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return FinderServer.class;
        }
    }

    private static boolean relayed() {
        return HOME != FinderServer.class;
    }

    private static Object relay(String name, Object... args) {
        try {
            for (Method method : HOME.getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodError(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server once per JVM (later calls only answer) and points FinderApi at it through
     * the system property finder.api. It stays up until the JVM ends.
     * @return The base URL, http://127.0.0.1:port/server/api/
     */
    public static synchronized String start() {
        if (relayed()) return (String) relay("start");
        if (server == null) {
            try {
                Field key = Class.forName("com.zenlevex.ftfinder.net.FinderApi", false,
                        FinderServer.class.getClassLoader()).getDeclaredField("PRIVATE_KEY");
                key.setAccessible(true);
                signKey = (String) key.get(null);
                HttpServer httpServer = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                httpServer.createContext("/server/", FinderServer::handle);
                // The dispatcher thread takes the daemon flag of the thread that starts it
                Thread starter = new Thread(httpServer::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                String root = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/server/";
                baseUrl = root + "api/";
                termsUrl = root + "terms";
                server = httpServer;
            } catch (Exception e) {
                throw new IllegalStateException("finder server did not start", e);
            }
        }
        System.setProperty("finder.api", baseUrl);
        return baseUrl;
    }

    public static synchronized String lastSmsCode(String mobile) {
        if (relayed()) return (String) relay("lastSmsCode", mobile);
        return lastCodes.get(mobile);
    }

    /**
     * Creates the user of this mobile, or finds it; a non-null password is set.
     * @return The user's uid
     */
    public static synchronized String addUser(String mobile, String password) {
        if (relayed()) return (String) relay("addUser", mobile, password);
        Map<String, String> user = users.get(mobile);
        if (user == null) {
            user = Collections.synchronizedMap(new LinkedHashMap<>());
            user.put("uid", "" + nextUid++);
            for (String field : USER_FIELDS) user.put(field, "");
            user.put("mobile", mobile);
            user.put("password", "");
            users.put(mobile, user);
        }
        if (password != null) user.put("password", password);
        return user.get("uid");
    }

    public static synchronized String uid(String mobile) {
        if (relayed()) return (String) relay("uid", mobile);
        Map<String, String> user = users.get(mobile);
        return user == null ? null : user.get("uid");
    }

    /** @return The live user record, or null */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, String> user(String mobile) {
        if (relayed()) return (Map<String, String>) relay("user", mobile);
        return users.get(mobile);
    }

    /**
     * Binds a device to the user of this mobile (created if needed), as binding would.
     * @return The live device record
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, String> addDevice(String mobile, String sn,
                                                             String useType, String deviceName) {
        if (relayed()) return (Map<String, String>) relay("addDevice", mobile, sn, useType, deviceName);
        Map<String, String> device = bind(addUser(mobile, null), sn);
        device.put("use_type", useType);
        device.put("device_name", deviceName);
        return device;
    }

    /** @return The live device record, or null */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, String> device(String sn) {
        if (relayed()) return (Map<String, String>) relay("device", sn);
        return devices.get(sn);
    }

    /**
     * Adds a position of a device and makes it the device's last one when it is the newest.
     * @param reportTime "yyyy-MM-dd HH:mm:ss", or null for now
     */
    public static synchronized void addPosition(String sn, String latitude, String longitude,
                                                String address, String reportTime) {
        if (relayed()) {
            relay("addPosition", sn, latitude, longitude, address, reportTime);
            return;
        }
        Map<String, String> position = new LinkedHashMap<>();
        position.put("latitude", latitude);
        position.put("longitude", longitude);
        position.put("address", address);
        position.put("report_time", reportTime != null ? reportTime : now());
        List<Map<String, String>> list = positions.computeIfAbsent(sn, k -> new ArrayList<>());
        list.add(0, position);
        list.sort((a, b) -> b.get("report_time").compareTo(a.get("report_time")));
        Map<String, String> device = devices.get(sn);
        if (device != null && list.get(0) == position) {
            device.put("latitude", latitude);
            device.put("longitude", longitude);
            device.put("address", address);
        }
    }

    public static synchronized void setLost(String sn, boolean lost) {
        if (relayed()) {
            relay("setLost", sn, lost);
            return;
        }
        devices.get(sn).put("device_status", lost ? "1" : "0");
    }

    /**
     * Sets the record app_version_query answers; a null appVersion removes it.
     */
    public static synchronized void setRelease(String appVersion, boolean forced, String url,
                                               String releaseNotes) {
        if (relayed()) {
            relay("setRelease", appVersion, forced, url, releaseNotes);
            return;
        }
        if (appVersion == null) {
            release = null;
            return;
        }
        release = new LinkedHashMap<>();
        release.put("appVersion", appVersion);
        release.put("forcedToUpgrade", forced ? "1" : "0");
        release.put("url", url);
        release.put("createOwner", "finder");
        release.put("createTime", now());
        release.put("releaseNotes", releaseNotes);
    }

    /** @return The last message sent to this device (sn, message_type, message_content, uid), or null */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, String> lastMessage(String sn) {
        if (relayed()) return (Map<String, String>) relay("lastMessage", sn);
        return messages.get(sn);
    }

    /**
     * While offline, every connection is dropped without an answer.
     */
    public static void setOffline(boolean offline) {
        if (relayed()) {
            relay("setOffline", offline);
            return;
        }
        FinderServer.offline = offline;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (offline) {
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            String type = "application/json;charset=UTF-8";
            if (path.equals("/server/terms")) {
                answer = "<html><body><h1>服务条款</h1><p>Finder 服务条款。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject json;
                synchronized (FinderServer.class) {
                    json = answer(path.substring(path.lastIndexOf('/') + 1), request);
                }
                answer = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(String function, String request) {
        JsonObject root = new JsonParser().parse(request).getAsJsonObject();
        JsonObject head = root.getAsJsonObject("head");
        Map<String, String> body = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("body").entrySet()) {
            body.put(entry.getKey(), entry.getValue().getAsString());
        }
        if (!head.has("sign") || !md5(GSON.toJson(body) + signKey).equals(head.get("sign").getAsString())) {
            return error("101", "签名错误");
        }
        Map<String, String> user = null;
        String uid = head.has("uid") ? head.get("uid").getAsString() : "";
        for (Map<String, String> u : users.values()) {
            if (u.get("uid").equals(uid)) user = u;
        }
        switch (function) {
            case "sms_verifier":
                return smsVerifier(body);
            case "login":
                return login(body);
            case "setpassword":
                return setPassword(body);
            case "app_version_query":
                return appVersion(head);
            case "configure":
                return configure();
            case "device_query_lost_list":
                return lostList(body);
            case "user_info": case "user_edit": case "binding": case "unbinding":
            case "device_binding_list": case "device_update_status":
            case "device_update_online_status": case "position_info": case "send_message":
                return user == null ? error("102", "用户不存在") : userFunction(function, user, body);
            default:
                return error("107", "未知的请求");
        }
    }

    private static JsonObject smsVerifier(Map<String, String> body) {
        if (!body.containsKey("mobile")) return missing("mobile");
        Map<String, String> sms = new HashMap<>();
        sms.put("unique_id", UUID.randomUUID().toString());
        sms.put("mobile", body.get("mobile"));
        sms.put("code", String.format("%06d", random.nextInt(1000000)));
        codes.put(sms.get("unique_id"), sms);
        lastCodes.put(sms.get("mobile"), sms.get("code"));
        System.out.println("[finder server] SMS to " + sms.get("mobile") + ": " + sms.get("code")
                + " (unique_id " + sms.get("unique_id") + ")");
        JsonObject answer = new JsonObject();
        answer.addProperty("unique_id", sms.get("unique_id"));
        return ok(answer);
    }

    private static boolean codeMatches(Map<String, String> body) {
        Map<String, String> sms = codes.get(body.get("unique_id"));
        return sms != null && sms.get("mobile").equals(body.get("mobile"))
                && sms.get("code").equals(body.get("valid_code"));
    }

    private static JsonObject login(Map<String, String> body) {
        String mobile = body.get("mobile");
        if (mobile == null) return missing("mobile");
        String status = "0";
        if ("1".equals(body.get("type"))) {
            if (!codeMatches(body)) return error("103", "验证码错误");
            if (!users.containsKey(mobile)) {
                addUser(mobile, null);
                status = "1";
            }
        } else {
            Map<String, String> user = users.get(mobile);
            if (user == null || user.get("password").isEmpty()
                    || !user.get("password").equals(body.get("password"))) {
                return error("104", "手机号或密码错误");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", users.get(mobile).get("uid"));
        answer.addProperty("status", status);
        return ok(answer);
    }

    private static JsonObject setPassword(Map<String, String> body) {
        if (body.get("password") == null || body.get("password").isEmpty()) return missing("password");
        if (!codeMatches(body)) return error("103", "验证码错误");
        if (!users.containsKey(body.get("mobile"))) return error("104", "手机号未注册");
        users.get(body.get("mobile")).put("password", body.get("password"));
        return ok(null);
    }

    private static JsonObject appVersion(JsonObject head) {
        Map<String, String> record = release;
        if (record == null) {
            // No release is newer than the caller's own version
            record = new LinkedHashMap<>();
            record.put("appVersion", head.has("version") ? head.get("version").getAsString() : "");
            record.put("forcedToUpgrade", "0");
            for (String field : new String[]{"url", "createOwner", "createTime", "releaseNotes"}) {
                record.put(field, "");
            }
        }
        return ok(object(record));
    }

    private static JsonObject configure() {
        JsonObject answer = new JsonObject();
        answer.addProperty("service_terms", termsUrl);
        answer.addProperty("version", "1");
        answer.addProperty("device_type", "1");
        return ok(answer);
    }

    private static JsonObject lostList(Map<String, String> body) {
        double latitude;
        double longitude;
        double radius;
        try {
            latitude = Double.parseDouble(body.get("latitude"));
            longitude = Double.parseDouble(body.get("longitude"));
            radius = Double.parseDouble(body.get("radius"));
        } catch (RuntimeException e) {
            return missing("latitude, longitude, radius");
        }
        JsonArray list = new JsonArray();
        for (Map<String, String> device : devices.values()) {
            if (!device.get("device_status").equals("1") || device.get("latitude").isEmpty()) continue;
            if (distance(latitude, longitude, Double.parseDouble(device.get("latitude")),
                    Double.parseDouble(device.get("longitude"))) <= radius) {
                list.add(object(device));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("device_list", list);
        answer.addProperty("device_num", "" + list.size());
        return ok(answer);
    }

    private static JsonObject userFunction(String function, Map<String, String> user,
                                           Map<String, String> body) {
        String uid = user.get("uid");
        if (function.equals("user_info")) {
            Map<String, String> info = new LinkedHashMap<>();
            for (String field : USER_FIELDS) info.put(field, user.get(field));
            return ok(object(info));
        } else if (function.equals("user_edit")) {
            for (String field : USER_FIELDS) {
                if (!field.equals("mobile") && body.containsKey(field)) user.put(field, body.get(field));
            }
            return ok(null);
        }
        String sn = body.get("sn");
        if (sn == null) return missing("sn");
        if (function.equals("binding")) {
            Map<String, String> device = bind(uid, sn);
            for (Map.Entry<String, String> field : body.entrySet()) {
                if (!field.getKey().matches("latitude|longitude|address|sn")) {
                    device.put(field.getKey(), field.getValue());
                }
            }
            addReportedPosition(sn, body);
            return ok(null);
        } else if (function.equals("device_binding_list") && sn.isEmpty()) {
            JsonArray list = new JsonArray();
            for (Map<String, String> device : devices.values()) {
                if (device.get("uid").equals(uid)) list.add(object(device));
            }
            JsonObject answer = new JsonObject();
            answer.add("device_list", list);
            return ok(answer);
        }
        Map<String, String> device = devices.get(sn);
        if (device == null || !device.get("uid").equals(uid)) return error("105", "设备不存在");
        JsonObject answer = new JsonObject();
        switch (function) {
            case "unbinding":
                devices.remove(sn);
                positions.remove(sn);
                answer.addProperty("device_name", device.get("device_name"));
                return ok(answer);
            case "device_binding_list":
                JsonArray list = new JsonArray();
                list.add(object(device));
                answer.add("device_list", list);
                return ok(answer);
            case "device_update_status":
                if (!body.containsKey("device_status")) return missing("device_status");
                device.put("device_status", body.get("device_status"));
                return ok(null);
            case "device_update_online_status":
                if (body.containsKey("online_status")) device.put("online_status", body.get("online_status"));
                addReportedPosition(sn, body);
                return ok(null);
            case "position_info":
                return ok(positionList(sn, body));
            default: // send_message: kept for the device; delivering the push is JPush's part
                Map<String, String> message = new LinkedHashMap<>();
                message.put("sn", sn);
                message.put("message_type", body.get("message_type"));
                message.put("message_content", body.get("message_content"));
                message.put("uid", uid);
                messages.put(sn, message);
                return ok(null);
        }
    }

    private static JsonObject positionList(String sn, Map<String, String> body) {
        int positionNum = body.containsKey("position_num") ? Integer.parseInt(body.get("position_num")) : 0;
        int dayNum = body.containsKey("day_num") ? Integer.parseInt(body.get("day_num")) : 0;
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - dayNum * 86400000L));
        JsonArray list = new JsonArray();
        for (Map<String, String> position : positions.getOrDefault(sn, new ArrayList<>())) {
            if (positionNum > 0 && list.size() >= positionNum) break;
            if (dayNum > 0 && position.get("report_time").compareTo(since) < 0) break;
            list.add(object(position));
        }
        JsonObject answer = new JsonObject();
        answer.add("position_list", list);
        return answer;
    }

    /** The device record of sn for this user: a new one when it is new or another user's */
    private static Map<String, String> bind(String uid, String sn) {
        Map<String, String> device = devices.get(sn);
        if (device == null || !device.get("uid").equals(uid)) {
            device = Collections.synchronizedMap(new LinkedHashMap<>());
            for (String field : DEVICE_FIELDS) device.put(field, "");
            device.put("sn", sn);
            device.put("device_status", "0");
            device.put("online_status", "2");
            device.put("bind_time", now());
            device.put("uid", uid);
            devices.put(sn, device);
            positions.remove(sn);
        }
        return device;
    }

    private static void addReportedPosition(String sn, Map<String, String> body) {
        if (body.containsKey("latitude") && body.containsKey("longitude")) {
            addPosition(sn, body.get("latitude"), body.get("longitude"),
                    body.getOrDefault("address", ""), null);
        }
    }

    /** Metres between two points on the earth */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject object(Map<String, String> map) {
        JsonObject object = new JsonObject();
        synchronized (map) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                object.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return object;
    }

    private static JsonObject ok(JsonObject body) {
        JsonObject answer = error("000", "成功");
        answer.add("body", body != null ? body : new JsonObject());
        return answer;
    }

    private static JsonObject missing(String field) {
        return error("106", "缺少参数: " + field);
    }

    private static JsonObject error(String code, String desc) {
        JsonObject head = new JsonObject();
        head.addProperty("status_code", code);
        head.addProperty("status_desc", desc);
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        return answer;
    }
}

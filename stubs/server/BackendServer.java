/*
 * Stand-in for the app's back end: the /la-app JSON API at ServerConfig.baseUrl, which cannot be had
 * here. A small program on the JDK's HTTP server, seeded from seed.json beside it (system property
 * "backend.seed", else stubs/server/seed.json from the working directory), state in memory.
 * Every route is POST /la-app/..., JSON body in, {"status","msg","data"} out: status "1" done,
 * "0" refused (msg says why), "2" missing, expired or unknown "Authorization: Bearer" token.
 * GET /images/<name> serves the banner images beside the seed, GET /files/<name> the uploads.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /**
     * One login: the account it belongs to ("tenantId/loginName") and its refresh token, which stays
     * valid until the login ends; each refresh adds an access token, all valid until tokens expire.
     */
    static class Session {
        final String user;
        final String refresh = UUID.randomUUID().toString();

        Session(String user) {
            this.user = user;
        }
    }

    static class Reply {
        final String status, msg;
        final Object data;

        Reply(String status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("/app/tenants", "/app/login",
            "/accessToken/refresh", "/home/slider", "/app/checkSign", "/app/logout", "/app/verifyPassword",
            "/app/changePassword", "/app/changeTenant", "/home/myTaskCount", "/home/taskDynamic",
            "/app/message/count", "/app/message/list", "/app/message/update", "/app/task/taskMessageRollback",
            "/app/document/upload"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final File seedDir;
    private final JSONObject seed;
    private final Map<String, JSONObject> tenants = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();          // "tenantId/loginName"
    private final Map<String, JSONArray> messages = new HashMap<>();        // per account, copied on first use
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    /** For tests: when set, every /la-app route answers this body as is, in place of its JSON. */
    public volatile String plainReply;

    private BackendServer(int port) throws IOException {
        File seedFile = new File(System.getProperty("backend.seed", "stubs/server/seed.json"));
        seedDir = seedFile.getAbsoluteFile().getParentFile();
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("tenants")) {
            tenants.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("tenantId") + "/" + u.getString("loginName"), u);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        baseUrl = "http://" + loopback.getHostAddress() + ":" + port();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("back end could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every access token issued so far becomes unknown; the refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/la-app/")) {
                send(ex, 404, "application/json;charset=UTF-8", json(new Reply("0", "接口不存在", null)));
            } else if (plainReply != null) {
                send(ex, 200, "text/html;charset=UTF-8", plainReply.getBytes(StandardCharsets.UTF_8));
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                Reply reply = route(path.substring("/la-app".length()), token, body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                send(ex, 200, "application/json;charset=UTF-8", json(reply));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=UTF-8", json(new Reply("0", "服务器错误: " + e, null)));
        }
    }

    private synchronized Reply route(String path, String token, byte[] raw, String contentType) {
        if (!ROUTES.contains(path)) {
            return refuse("接口不存在");
        }
        if ("/app/document/upload".equals(path)) {
            Session s = accessTokens.get(token);
            return s == null ? expired() : upload(raw, contentType);
        }
        JSONObject in = raw.length == 0 ? new JSONObject() : JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        if (in == null) {
            in = new JSONObject();
        }
        switch (path) {
            case "/app/tenants":
                return ok(seed.getJSONArray("tenants"));
            case "/app/login": {
                if (!tenants.containsKey(in.getString("tenantId"))) {
                    return refuse("请选择主体公司");
                }
                JSONObject u = users.get(in.getString("tenantId") + "/" + in.getString("loginName"));
                if (u == null || !u.getString("password").equals(in.getString("password"))) {
                    return refuse("账号或密码错误");
                }
                return ok(loginData(new Session(in.getString("tenantId") + "/" + in.getString("loginName"))));
            }
            case "/accessToken/refresh": {
                Session s = refreshTokens.get(in.getString("refreshToken"));
                if (s == null) {
                    return refuse("refreshToken无效，请重新登录");
                }
                JSONObject data = new JSONObject(true);
                data.put("authorization", grant(s));
                data.put("refreshToken", s.refresh);
                return ok(data);
            }
            case "/home/slider": {
                JSONArray list = new JSONArray();
                for (Object o : seed.getJSONArray("banners")) {
                    JSONObject b = new JSONObject(true);
                    b.put("imageUrl", baseUrl + "/images/" + ((JSONObject) o).getString("image"));
                    b.put("skipUrl", absolute(((JSONObject) o).getString("skipUrl")));
                    list.add(b);
                }
                return ok(list);
            }
            default:
        }
        Session s = accessTokens.get(token);
        if (s == null) {
            return expired();
        }
        JSONObject user = users.get(s.user);
        switch (path) {
            case "/app/checkSign": {
                JSONObject msg = new JSONObject(true);
                msg.put("id", user.getJSONObject("userInfo").getString("userCode"));
                msg.put("status", signStatus(user));
                msg.put("remark", user.getBooleanValue("isSigned") ? "已签署" : "未签署新协议");
                JSONObject data = new JSONObject(true);
                data.put("isSigned", signStatus(user));
                data.put("signMsg", msg);
                return ok(data);
            }
            case "/app/logout":
                end(s);
                return ok(null);
            case "/app/verifyPassword":
                return user.getString("password").equals(in.getString("password")) ? ok(null) : refuse("密码错误");
            case "/app/changePassword": {
                String pw = in.getString("newPassword");
                if (!user.getString("password").equals(in.getString("password"))) {
                    return refuse("原密码错误");
                }
                if (pw == null || !pw.matches("^(?=.*[0-9])(?=.*[a-zA-Z])[\\x21-\\x7e]{8,30}$")) {
                    return refuse("密码需同时包含字母和数字，且为8-30个字符");
                }
                if (pw.equals(user.getString("password"))) {
                    return refuse("新密码不能与旧密码相同");
                }
                user.put("password", pw);
                return ok(null);
            }
            case "/app/changeTenant": {
                String tenantId = in.getString("tenantId");
                if (!tenants.containsKey(tenantId)) {
                    return refuse("主体公司不存在");
                }
                String other = tenantId + "/" + user.getString("loginName");
                if (!users.containsKey(other)) {
                    return refuse("当前账号未开通该主体公司");
                }
                end(s);
                return ok(loginData(new Session(other)));
            }
            case "/home/myTaskCount": {
                JSONObject counts = new JSONObject(true);
                counts.putAll(user.getJSONObject("taskCount"));
                int total = 0;
                for (Object v : counts.values()) {
                    total += ((Number) v).intValue();
                }
                counts.put("total", total);
                return ok(counts);
            }
            case "/home/taskDynamic": {
                String line = seed.getString("taskDynamic");
                for (Map.Entry<String, Object> e : user.getJSONObject("taskCount").entrySet()) {
                    line = line.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
                }
                JSONObject data = new JSONObject();
                data.put("taskDynamic", line);
                return ok(data);
            }
            case "/app/message/count": {
                int unread = 0;
                for (Object m : messagesOf(s.user)) {
                    unread += "N".equals(((JSONObject) m).getString("isRead")) ? 1 : 0;
                }
                return ok(unread);
            }
            case "/app/message/list": {
                JSONArray all = messagesOf(s.user);
                int num = Math.max(1, intOf(in.getString("pageNum"), 1));
                int size = Math.max(1, intOf(in.getString("pageSize"), 20));
                JSONArray list = new JSONArray();
                for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
                    JSONObject m = (JSONObject) all.getJSONObject(i).clone();
                    m.put("skipRouter", absolute(m.getString("skipRouter")));
                    list.add(m);
                }
                JSONObject data = new JSONObject(true);
                data.put("list", list);
                data.put("total", all.size());
                data.put("pageNum", num);
                data.put("pageSize", size);
                return ok(data);
            }
            case "/app/message/update": {
                boolean found = false;
                for (Object o : messagesOf(s.user)) {
                    JSONObject m = (JSONObject) o;
                    if ("Y".equals(in.getString("allRead")) || m.getString("id").equals(in.getString("id"))) {
                        m.put("isRead", "Y");
                        found = true;
                    }
                }
                return found || "Y".equals(in.getString("allRead")) ? ok(null) : refuse("消息不存在");
            }
            default: // /app/task/taskMessageRollback
                String taskId = in.getString("taskId");
                if (taskId == null || taskId.isEmpty()) {
                    return refuse("缺少任务编号");
                }
                JSONObject data = new JSONObject(true);
                data.put("taskId", taskId);
                data.put("status", seed.getJSONArray("rolledBackTasks").contains(taskId) ? "0" : "1");
                return ok(data);
        }
    }

    /** The UserLoginBean fields: tokens, userInfo (with isSigned) and companyInfo; keeps the session. */
    private JSONObject loginData(Session s) {
        JSONObject user = users.get(s.user);
        JSONObject info = new JSONObject(true);
        info.putAll(user.getJSONObject("userInfo"));
        info.put("isSigned", signStatus(user));
        JSONObject data = new JSONObject(true);
        data.put("loginName", user.getString("loginName"));
        data.put("authorization", grant(s));
        data.put("refreshToken", s.refresh);
        data.put("userInfo", info);
        data.put("companyInfo", tenants.get(user.getString("tenantId")));
        return data;
    }

    /** "01" signed, "00" not: the value of both userInfo.isSigned and CheckSign.isSigned. */
    private static String signStatus(JSONObject user) {
        return user.getBooleanValue("isSigned") ? "01" : "00";
    }

    /** Keeps the session under its refresh token and a new access token, which it answers. */
    private String grant(Session s) {
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, s);
        refreshTokens.put(s.refresh, s);
        return access;
    }

    /** The login ends: its refresh token and every access token it was given. */
    private void end(Session s) {
        accessTokens.values().removeIf(v -> v == s);
        refreshTokens.remove(s.refresh);
    }

    private JSONArray messagesOf(String user) {
        return messages.computeIfAbsent(user, k -> JSON.parseArray(seed.getJSONArray("messages").toJSONString()));
    }

    /** Multipart fields businessId, documentClass, documentType and the file part "files". */
    private Reply upload(byte[] body, String contentType) {
        Map<String, String> fields = new HashMap<>();
        String fileName = null, type = null;
        byte[] content = null;
        String boundary = null;
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (bm.find()) {
            boundary = bm.group(1);
        } else if (body.length > 2 && body[0] == '-' && body[1] == '-' && indexOf(body, "\r\n".getBytes(), 0) > 2) {
            boundary = new String(body, 2, indexOf(body, "\r\n".getBytes(), 0) - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary != null) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(), pos);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
                if (next < 0) {
                    break;
                }
                String head = new String(body, pos + delim.length, headEnd - pos - delim.length, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attribute(head, "name");
                if ("files".equals(name) && attribute(head, "filename") != null) {
                    fileName = attribute(head, "filename");
                    content = data;
                    Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    type = tm.find() ? tm.group(1).trim() : null;
                } else if (name != null) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
        if (content == null || content.length == 0) {
            return refuse("请选择要上传的文件");
        }
        String dot = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String stored = UUID.randomUUID().toString().replace("-", "") + dot.replaceAll("[^.A-Za-z0-9]", "");
        files.put(stored, content);
        fileTypes.put(stored, type != null ? type : URLConnection.guessContentTypeFromName(fileName));
        JSONObject data = new JSONObject(true);
        data.put("id", stored);
        data.put("fileName", fileName);
        data.put("url", baseUrl + "/files/" + stored);
        data.put("size", content.length);
        data.put("businessId", fields.get("businessId"));
        data.put("documentClass", fields.get("documentClass"));
        data.put("documentType", fields.get("documentType"));
        return ok(data);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] content = null;
        String type = null;
        if (path.startsWith("/files/")) {
            synchronized (this) {
                content = files.get(path.substring(7));
                type = fileTypes.get(path.substring(7));
            }
        } else if (path.startsWith("/images/")) {
            for (Object o : seed.getJSONArray("banners")) {
                if (path.substring(8).equals(((JSONObject) o).getString("image"))) {
                    content = Files.readAllBytes(new File(seedDir, path.substring(8)).toPath());
                    type = URLConnection.guessContentTypeFromName(path);
                }
            }
        }
        if (content == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type != null ? type : "application/octet-stream", content);
        }
    }

    private String absolute(String url) {
        return url != null && url.startsWith("/") ? baseUrl + url : url;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Reply ok(Object data) {
        return new Reply("1", "成功", data);
    }

    private static Reply refuse(String msg) {
        return new Reply("0", msg, null);
    }

    private static Reply expired() {
        return new Reply("2", "登录已过期，请重新登录", null);
    }

    private static byte[] json(Reply r) {
        JSONObject out = new JSONObject(true);
        out.put("status", r.status);
        out.put("msg", r.msg);
        if (r.data != null) {
            out.put("data", r.data);
        }
        return out.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

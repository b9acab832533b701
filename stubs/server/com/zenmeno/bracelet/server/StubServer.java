/*
 * Stand-in for the bracelet app's cloud service (the server behind "client.get_service_urls" and every key it lists),
 * which is not available. A small HTTP server on 127.0.0.1 that keeps everything in memory.
 *
 * Protocol, as http.BraceletHelper speaks it: POST /api/<key> with a JSON body (a form for the qq.health.* keys),
 * the session id in the "sessionId" header; the reply is {code, message, currentTime, data} (code 0 = success,
 * 403 = no valid session). GET /img/<n>.jpg serves uploaded images, /files/bracelet.apk and
 * /files/firmware_<type>.bin the update packages, /page/<key> the web pages (terms, help, shares, reports).
 *
 * Start: main (port = first argument, else system property stub.port, else 18080), or StubServer.start(port)
 * and stop() from a test (port 0 picks a free one: then set ConfigUrlConstants.BASE_URL = server.baseUrl()).
 * Test hooks: lastVerifyCode, appVersion, firmwareVersion, firmware, examReports, pushReports, failing/refused, and the kept state.
 * The weekly and monthly health reports are made here from the uploaded data (and kept in pushReports).
 */
package com.zenmeno.bracelet.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;

    /** health-data kinds: name, save key, list key, DataState field, fields that (with BUserId) identify a row */
    private static final String[][] KINDS = {
            {"sport", "bracelet.save_sport_data2", "bracelet.get_sport_data_list", "sportUpdateTime", "type", "startTime"},
            {"heartRate", "bracelet.save_heart_rate2", "bracelet.get_heart_rate_list", "heartRateUpdateTime", "testTime"},
            {"environment", "bracelet.save_environment2", "bracelet.get_environment_list", "environmentUpdateTime", "testTime"},
            {"sleep", "bracelet.save_sleep_data2", "bracelet.get_sleep_data_list", "sleepUpdateTime", "startTime"},
            {"menstruate", "bracelet.save_menstruate2", "bracelet.get_menstruate_list", "menstruateUpdateTime", "yearMonth"}};
    /** keys answered without a session */
    private static final List<String> OPEN = Arrays.asList("client.get_service_urls", "client.get_version",
            "bracelet.get_bracelet_version", "client.install_count", "client.check_session", "client.user_login",
            "client.authorized_login", "client.third_account_login", "client.authorized_info_login", "client.register",
            "bracelet.save_bracelet_user", "client.send_verify_code", "client.valid_verify_code",
            "client.reset_password", "client.get_nation_list", "client.save_feedback", "client.save_crash_log",
            "client.get_share_url", "bracelet.get_weixin_qrcode", "qq.health.report_steps", "qq.health.report_sleep");
    /** every key the app looks up (besides the KINDS keys) */
    private static final List<String> KEYS = Arrays.asList("client.logout", "client.update_auto_upload",
            "client.change_password", "client.use_time", "bracelet.save_date_remind2", "bracelet.save_date_remind",
            "bracelet.get_date_remind_list", "bracelet.get_data_state", "bracelet.create_health_group",
            "bracelet.join_health_group", "bracelet.search_health_group", "bracelet.show_health_group",
            "bracelet.modify_health_group", "bracelet.disband_health_group", "bracelet.quit_health_group",
            "bracelet.show_group_members_list", "bracelet.delete_group_user", "bracelet.show_steps_leaderboard",
            "bracelet.show_sleeping_leaderboard", "bracelet.show_group_history_leaderboard",
            "bracelet.show_history_leaderboard", "client.change_head_image", "bracelet.upload_head_image",
            "bracelet.change_head_image", "client.save_image", "bracelet.share_health_data", "bracelet.exam_test",
            "client.get_family_relation_list", "client.save_family_relation", "client.delete_family_relation",
            "bracelet.get_exam_report_list", "bracelet.get_health_report_push_list", "bracelet.delete_health_report");
    /** web pages listed with the keys (served by /page/<key>) */
    private static final List<String> PAGES = Arrays.asList("client.service_clause", "client.use_help",
            "client.medical_service", "bracelet.exam_report", "client.care_health_record");

    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService executor;
    private long nextId = 100001;

    public volatile String lastVerifyCode;
    public int appVersion = 1;
    public int[] firmwareVersion = {1, 1};
    public byte[][] firmware = {new byte[4096], new byte[4096]};
    public byte[] apk = new byte[1024];
    /** exam reports (ExamReport fields + accountId), added by tests, and pushed health reports (PushMessages fields) */
    public final List<JsonObject> examReports = new ArrayList<>();
    public final List<JsonObject> pushReports = new ArrayList<>();
    /** the periods (user/dateType/first day) whose report has been made, so a deleted one is not made again */
    private final Set<String> madeReports = new HashSet<>();

    public final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> records = new HashMap<>();
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Long, JsonObject> family = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<Long, JsonObject> shares = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> crashLogs = new ArrayList<>();
    public final List<JsonObject> appUsage = new ArrayList<>();
    public final List<JsonObject> qqHealth = new ArrayList<>();
    /** keys that answer with the given result code instead of their work, set by tests */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    /** the calls of those keys, in order */
    public final List<String> refused = new CopyOnWriteArrayList<>();
    public int installCount;

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        System.out.println("stub server at " + start(port).baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    out = api(path.substring(5), ex.getRequestHeaders().getFirst("sessionId"),
                            body.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/img/")) {
                    type = "image/jpeg";
                    out = images.get(path.substring(5));
                } else if (path.startsWith("/files/")) {
                    type = "application/octet-stream";
                    out = path.equals("/files/bracelet.apk") ? apk
                            : path.matches("/files/firmware_[01]\\.bin") ? firmware[path.charAt(16) - '0'] : null;
                } else if (path.startsWith("/page/")) {
                    type = "text/html; charset=utf-8";
                    String html = page(path.substring(6), query(ex.getRequestURI().getRawQuery()));
                    out = html.getBytes(StandardCharsets.UTF_8);
                } else {
                    out = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        }
        int status = out == null ? 404 : 200;
        ex.getResponseHeaders().set("Content-Type", out == null ? "text/plain" : type);
        out = out == null ? "not found".getBytes(StandardCharsets.UTF_8) : out;
        ex.sendResponseHeaders(status, "HEAD".equals(ex.getRequestMethod()) ? -1 : out.length);
        if (!"HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    /** a failed call: its result code */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private String api(String key, String session, String text) {
        JsonElement in = text.isEmpty() || key.startsWith("qq.") ? new JsonObject() : JsonParser.parseString(text);
        JsonObject b = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        JsonArray rows = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
        JsonObject reply = new JsonObject();
        int code = 0;
        Object data = null;
        try {
            Long acc = sessions.get(session);
            if (acc == null && !OPEN.contains(key)) {
                throw new Fail(403);
            }
            if (failing.containsKey(key)) {
                refused.add(key);
                throw new Fail(failing.get(key));
            }
            data = handle(key, b, rows, acc == null ? 0 : acc, text);
        } catch (Fail f) {
            code = f.code;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 1023;
        }
        if (key.startsWith("qq.")) {
            return "{\"ret\":0,\"msg\":\"ok\"}";
        }
        reply.addProperty("code", code);
        reply.addProperty("message", code == 0 ? "success" : "error " + code);
        reply.addProperty("currentTime", now());
        if (data != null) {
            reply.add("data", gson.toJsonTree(data));
        }
        return reply.toString();
    }

    private Object handle(String key, JsonObject b, JsonArray rows, long acc, String text) {
        for (String[] kind : KINDS) {
            if (key.equals(kind[1])) {
                return save(kind, rows);
            }
            if (key.equals(kind[2])) {
                return list(kind[0], l(b, "BUserId"), s(b, "updateTime"));
            }
        }
        JsonObject account = accounts.get(acc);
        switch (key) {
            case "client.get_service_urls": {
                List<JsonObject> urls = new ArrayList<>();
                List<String> names = new ArrayList<>(OPEN);
                names.addAll(KEYS);
                for (String[] kind : KINDS) {
                    names.addAll(Arrays.asList(kind[1], kind[2]));
                }
                for (String name : names) {
                    urls.add(obj("name", name, "url", baseUrl() + "/api/" + name));
                }
                for (String name : PAGES) {
                    urls.add(obj("name", name, "url", baseUrl() + "/page/" + name));
                }
                urls.get(OPEN.indexOf("client.get_share_url")).addProperty("url", baseUrl() + "/page/client.get_share_url");
                return urls;
            }
            case "client.get_version":
                return obj("updateTime", now(), "remark", "version " + appVersion,
                        "url", baseUrl() + "/files/bracelet.apk", "versionNumber", appVersion);
            case "bracelet.get_bracelet_version": {
                int type = (int) l(b, "type");
                return obj("updateTime", now(), "remark", "firmware " + firmwareVersion[type],
                        "url", baseUrl() + "/files/firmware_" + type + ".bin", "versionNumber", firmwareVersion[type]);
            }
            case "client.install_count":
                installCount++;
                return null;
            case "client.check_session":
                if (!Long.valueOf(l(b, "accountId")).equals(sessions.get(s(b, "sessionId")))) {
                    throw new Fail(401);
                }
                return null;
            case "client.user_login":
            case "client.third_account_login": {
                JsonObject a = accountByName(s(b, "loginName"));
                if (a == null) {
                    throw new Fail(101);
                }
                if (!s(a, "password").equals(s(b, "password"))) {
                    throw new Fail(102);
                }
                return login(a);
            }
            case "client.authorized_login":
            case "client.authorized_info_login": {
                String id = key.equals("client.authorized_login") ? s(b, "code") : s(b, "unionid");
                if (id.isEmpty()) {
                    throw new Fail(100);
                }
                String name = "source" + l(b, "source") + "_" + id;
                JsonObject a = accountByName(name);
                // WeChat's sign-in (a code) carries no profile: the server names the account itself
                String nick = s(b, "nickName").isEmpty() ? "WeChat user" : s(b, "nickName");
                if (a == null) {
                    // a new third-party account gets its main bracelet user from the sign-in profile
                    a = newAccount(name, "");
                    newUser(a, obj("remarksName", nick, "sex", b.has("sex") ? l(b, "sex") : 1, "age", 20, "height", 170,
                            "weight", 60, "sportsTarget", 10000, "sleepTarget", 480, "unitTag", 1, "braceletType", 1));
                }
                if (!s(b, "nickName").isEmpty() || s(a, "nickname").isEmpty()) {
                    a.addProperty("nickname", nick);
                    a.addProperty("imagePath", s(b, "headImgUrl"));
                }
                return login(a);
            }
            case "client.logout":
                sessions.values().removeIf(id -> id == acc);
                return null;
            case "client.update_auto_upload":
                account.addProperty("isAutoUpload", l(b, "isAutoUpload"));
                return null;
            case "client.register": {
                String name = s(b, "regInfo");
                if (accountByName(name) != null) {
                    throw new Fail(109);
                }
                JsonObject a = newAccount(name, s(b, "password"));
                a.addProperty(name.contains("@") ? "email" : "mobile", name);
                a.addProperty("nationCode", l(b, "nationCode"));
                long mainUser = 0;
                JsonArray braceletUsers = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("braceletUsers")) {
                    JsonObject u = newUser(a, e.getAsJsonObject());
                    mainUser = l(u, "isMain") == 1 || mainUser == 0 ? l(u, "id") : mainUser;
                    braceletUsers.add(obj("mbUserId", l(a, "id"), "bUserId", l(u, "id"),
                            "clientId", l(e.getAsJsonObject(), "id"), "isMain", l(u, "isMain")));
                }
                JsonObject result = obj("braceletUsers", braceletUsers);
                for (String kind : new String[]{"scale", "meter"}) {
                    JsonArray list = new JsonArray();
                    JsonArray sent = b.getAsJsonArray(kind + "Users");
                    for (JsonElement e : sent == null ? new JsonArray() : sent) {
                        list.add(obj("mbUserId", l(a, "id"), kind + "UserId", nextId++, "clientId",
                                l(e.getAsJsonObject(), "id"), "isMain", l(e.getAsJsonObject(), "isMain"), "bUserId", mainUser));
                    }
                    result.add(kind + "Users", list);
                }
                return result;
            }
            case "bracelet.save_bracelet_user": {
                JsonObject a = accounts.get(l(b, "accountId"));
                if (a == null) {
                    throw new Fail(100);
                }
                JsonArray result = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("braceletUsers")) {
                    JsonObject sent = e.getAsJsonObject();
                    JsonObject u = users.get(l(sent, "BUserId"));
                    if (u == null || l(u, "accountId") != l(a, "id")) {
                        u = newUser(a, sent);
                    } else {
                        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                            if (!field.getKey().equals("BUserId") && !field.getKey().equals("clientId")) {
                                u.add(field.getKey(), field.getValue());
                            }
                        }
                    }
                    for (String field : new String[]{"mobile", "email"}) {
                        if (!s(sent, field).isEmpty()) {
                            a.addProperty(field, s(sent, field));
                        }
                    }
                    result.add(obj("BUserId", l(u, "id"), "clientId", l(sent, "BUserId")));
                }
                return result;
            }
            case "client.send_verify_code": {
                String name = s(b, "regInfo");
                boolean exists = accountByName(name) != null;
                if (l(b, "type") == 0 && !exists) {
                    throw new Fail(name.contains("@") ? 101 : 110);
                }
                if (l(b, "type") != 0 && exists) {
                    throw new Fail(109);
                }
                lastVerifyCode = String.format("%06d", new Random().nextInt(1000000));
                verifyCodes.put(name, lastVerifyCode);
                return null;
            }
            case "client.valid_verify_code":
                if (!s(b, "verifyCode").equals(verifyCodes.get(s(b, "regInfo")))) {
                    throw new Fail(107);
                }
                return null;
            case "client.change_password":
                if (!s(account, "password").equals(s(b, "oldPassword"))) {
                    throw new Fail(102);
                }
                account.addProperty("password", s(b, "newPassword"));
                return null;
            case "client.reset_password": {
                JsonObject a = accountByName(s(b, "loginName"));
                if (a == null) {
                    throw new Fail(101);
                }
                a.addProperty("password", s(b, "password"));
                return null;
            }
            case "client.get_nation_list": {
                Map<String, List<JsonObject>> nations = new LinkedHashMap<>();
                for (char c = 'A'; c <= 'Z'; c++) {
                    nations.put(String.valueOf(c), new ArrayList<>());
                }
                String[] list = {"China", "86", "Canada", "1", "France", "33", "Germany", "49", "Japan", "81",
                        "Russia", "7", "United Kingdom", "44", "United States", "1"};
                for (int i = 0; i < list.length; i += 2) {
                    nations.get(list[i].substring(0, 1)).add(obj("code", Integer.parseInt(list[i + 1]), "name", list[i]));
                }
                return nations;
            }
            case "client.save_feedback":
                feedback.add(b);
                return null;
            case "client.save_crash_log":
                crashLogs.add(b);
                return null;
            case "client.use_time":
                rows.forEach(e -> appUsage.add(e.getAsJsonObject()));
                return new JsonArray();
            case "bracelet.save_date_remind2":
            case "bracelet.save_date_remind": {
                JsonArray result = new JsonArray();
                for (JsonElement e : rows) {
                    JsonObject r = e.getAsJsonObject();
                    long local = l(r, "id");
                    JsonObject old = findRemind(local, l(r, "BUserId"));
                    long serverId = old != null ? local : nextId++;
                    remove("dateRemind", old);
                    r.addProperty("id", serverId);
                    r.addProperty("_t", now());
                    rows("dateRemind").add(r);
                    result.add(obj("id", local, "serverId", serverId));
                }
                return result;
            }
            case "bracelet.get_date_remind_list":
                return list("dateRemind", l(b, "BUserId"), "");
            case "bracelet.get_data_state": {
                List<JsonObject> states = new ArrayList<>();
                for (JsonObject u : users.values()) {
                    if (l(u, "accountId") == acc) {
                        JsonObject state = obj("BUserId", l(u, "id"));
                        for (String[] kind : KINDS) {
                            String last = "";
                            for (JsonObject r : rows(kind[0])) {
                                last = l(r, "BUserId") == l(u, "id") && s(r, "_t").compareTo(last) > 0 ? s(r, "_t") : last;
                            }
                            state.addProperty(kind[3], last);
                        }
                        states.add(state);
                    }
                }
                return states;
            }
            case "client.change_head_image":
            case "bracelet.upload_head_image":
            case "bracelet.change_head_image":
            case "client.save_image": {
                String name = (nextId++) + ".jpg";
                images.put(name, Base64.getMimeDecoder().decode(s(b, "base64Str")));
                String url = baseUrl() + "/img/" + name;
                if (key.equals("client.change_head_image")) {
                    account.addProperty("imagePath", url);
                } else if (key.equals("bracelet.change_head_image") && groups.containsKey(l(b, "groupId"))) {
                    groups.get(l(b, "groupId")).addProperty("imageUrl", url);
                }
                return obj("imagePath", url);
            }
            case "bracelet.share_health_data": {
                long id = nextId++;
                shares.put(id, b);
                return baseUrl() + "/page/share?id=" + id;
            }
            case "bracelet.get_weixin_qrcode":
                return baseUrl() + "/page/wxdevice?mac=" + s(b, "deviceAddress") + "&type=" + l(b, "deviceType");
            case "bracelet.exam_test":
                return baseUrl() + "/page/bracelet.exam_test?bUserId=" + l(b, "bUserId")
                        + "&lanCode=" + s(b, "lanCode");
            case "client.get_family_relation_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : family.values()) {
                    if (l(f, "userId") == acc && l(f, "isDel") == 0 && s(f, "_t").compareTo(s(b, "updateTime")) > 0) {
                        list.add(f);
                    }
                }
                return list;
            }
            case "client.save_family_relation": {
                JsonObject f = s(b, "id").isEmpty() ? null : family.get(l(b, "id"));
                if (f == null) {
                    JsonObject relative = accountByName(s(b, "accountName"));
                    if (relative == null) {
                        throw new Fail(1006);
                    }
                    f = obj("id", nextId++, "userId", acc, "relationUserId", l(relative, "id"), "relationType", 8,
                            "accountName", s(b, "accountName"), "imagePathUrl", s(relative, "imagePath"),
                            "imagePathThumbUrl", s(relative, "imagePath"), "isDel", 0);
                    family.put(l(f, "id"), f);
                }
                f.addProperty("remarkName", s(b, "remarkName"));
                f.addProperty("_t", now());
                return obj("id", l(f, "id"), "relationUserId", l(f, "relationUserId"),
                        "imagePathUrl", s(f, "imagePathUrl"), "imagePathThumbUrl", s(f, "imagePathThumbUrl"));
            }
            case "client.delete_family_relation": {
                JsonObject f = family.get(l(b, "id"));
                if (f == null) {
                    throw new Fail(1006);
                }
                f.addProperty("isDel", 1);
                f.addProperty("_t", now());
                return null;
            }
            case "bracelet.get_exam_report_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : examReports) {
                    if (l(r, "accountId") == l(b, "accountId") && s(r, "createTime").compareTo(s(b, "updateTime")) > 0) {
                        list.add(r);
                    }
                }
                return list;
            }
            case "bracelet.get_health_report_push_list": {
                makeReports(l(b, "accountId"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : pushReports) {
                    if (l(r, "accountId") == l(b, "accountId") && l(r, "dateType") == l(b, "dateType")
                            && s(r, "pushDate").compareTo(s(b, "pushDate")) > 0) {
                        list.add(r);
                    }
                }
                return list;
            }
            case "bracelet.delete_health_report":
                pushReports.removeIf(r -> l(r, "accountId") == l(b, "accountId") && l(r, "bUserId") == l(b, "bUserId")
                        && l(r, "dateType") == l(b, "dateType") && s(r, "pushDate").equals(s(b, "pushDate")));
                return null;
            case "qq.health.report_steps":
            case "qq.health.report_sleep": {
                JsonObject form = query(text);
                form.addProperty("kind", key);
                qqHealth.add(form);
                return null;
            }
            default:
                return group(key, b);
        }
    }

    /** the account's users' weekly (Sunday to Saturday) and monthly reports: one for each finished period with data */
    private void makeReports(long account) {
        for (JsonObject u : users.values()) {
            if (l(u, "accountId") != account) {
                continue;
            }
            for (String kind : new String[]{"sport", "sleep", "heartRate"}) {
                for (JsonObject r : rows(kind)) {
                    String date = day(kind, r);
                    if (l(r, "BUserId") != l(u, "id") || date.length() != 10) {
                        continue;
                    }
                    LocalDate day = LocalDate.parse(date);
                    LocalDate sunday = day.minusDays(day.getDayOfWeek().getValue() % 7);
                    report(u, 1, sunday, sunday.plusDays(6));
                    report(u, 2, day.withDayOfMonth(1), day.withDayOfMonth(day.lengthOfMonth()));
                }
            }
        }
    }

    private void report(JsonObject u, int dateType, LocalDate first, LocalDate last) {
        String pushDate = last.plusDays(1).toString();
        if (pushDate.compareTo(now()) > 0 || !madeReports.add(l(u, "id") + "/" + dateType + "/" + first)) {
            return;
        }
        pushReports.add(obj("accountId", l(u, "accountId"), "bUserId", l(u, "id"), "userName",
                s(person(l(u, "id")), "userName"), "remarkName", s(u, "remarksName"), "dateType", dateType,
                "pushDate", pushDate, "startDateScope", first.toString(), "endDateScope", last.toString(),
                "url", baseUrl() + "/page/report?bUserId=" + l(u, "id") + "&from=" + first + "&to=" + last));
    }

    /** the day (yyyy-MM-dd) of a health-data row */
    private static String day(String kind, JsonObject r) {
        return day(s(r, kind.equals("heartRate") ? "testTime" : "startTime"));
    }

    private static String day(String time) {
        return time.length() < 10 ? time : time.substring(0, 10);
    }

    /** the ranking-group keys */
    private Object group(String key, JsonObject b) {
        long user = l(b, "bUserId");
        JsonObject g = groups.get(l(b, "groupId"));
        boolean member = g != null && g.getAsJsonObject("members").has(String.valueOf(user));
        switch (key) {
            case "bracelet.create_health_group": {
                if (groups.values().stream().filter(x -> l(x, "createBy") == user).count() >= 5) {
                    throw new Fail(1100);
                }
                long id = nextId++;
                JsonObject members = obj(String.valueOf(user), now());
                groups.put(id, obj("id", id, "groupName", s(b, "groupName"), "imageUrl", s(b, "imageUrl"), "createBy",
                        user, "createTime", now(), "inviteCode", String.valueOf(id % 1000000), "members", members));
                return null;
            }
            case "bracelet.join_health_group": {
                g = groups.values().stream().filter(x -> s(x, "inviteCode").equals(s(b, "inviteCode"))).findFirst()
                        .orElseThrow(() -> new Fail(1101));
                JsonObject members = g.getAsJsonObject("members");
                if (members.has(String.valueOf(user))) {
                    throw new Fail(1102);
                }
                if (members.size() >= 100) {
                    throw new Fail(1103);
                }
                members.addProperty(String.valueOf(user), now());
                return null;
            }
            case "bracelet.search_health_group": {
                JsonArray created = new JsonArray();
                JsonArray joined = new JsonArray();
                for (JsonObject x : groups.values()) {
                    if (x.getAsJsonObject("members").has(String.valueOf(user))) {
                        (l(x, "createBy") == user ? created : joined).add(detail(x, user));
                    }
                }
                return obj("createGroups", created, "joinGroups", joined);
            }
            case "bracelet.delete_group_user":
                if (g != null) {
                    for (String id : s(b, "bUserIds").split(",")) {
                        g.getAsJsonObject("members").remove(id.trim());
                    }
                }
                return null;
            default:
                break;
        }
        if (!member) {
            throw new Fail(1107);
        }
        String today = now().substring(0, 10);
        switch (key) {
            case "bracelet.show_health_group":
                return detail(g, user);
            case "bracelet.modify_health_group":
                g.addProperty("groupName", s(b, "groupName"));
                g.addProperty("imageUrl", s(b, "imageUrl"));
                return null;
            case "bracelet.disband_health_group":
                groups.remove(l(g, "id"));
                return null;
            case "bracelet.quit_health_group":
                g.getAsJsonObject("members").remove(String.valueOf(user));
                return null;
            case "bracelet.show_group_members_list": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : g.getAsJsonObject("members").keySet()) {
                    JsonObject row = person(Long.parseLong(id));
                    row.addProperty("isChecked", false);
                    list.add(row);
                }
                return list;
            }
            case "bracelet.show_steps_leaderboard":
                return board(g, 0, today);
            case "bracelet.show_sleeping_leaderboard":
                return board(g, 1, today);
            case "bracelet.show_group_history_leaderboard":
                return board(g, (int) l(b, "type"), s(b, "historyDate"));
            case "bracelet.show_history_leaderboard": {
                int type = (int) l(b, "type");
                TreeSet<String> dates = new TreeSet<>();
                for (JsonObject r : rows(type == 0 ? "sport" : "sleep")) {
                    if (g.getAsJsonObject("members").has(s(r, "BUserId"))) {
                        dates.add(s(r, type == 0 ? "startTime" : "belongDate").substring(0, 10));
                    }
                }
                JsonObject result = person(user);
                JsonArray leaderboard = new JsonArray();
                int champion = 0;
                int best = 0;
                for (String date : dates.descendingSet()) {
                    for (JsonObject row : board(g, type, date)) {
                        if (l(row, "bUserId") == user) {
                            int rank = (int) l(row, type == 0 ? "sportRank" : "sleepRank");
                            champion += rank == 1 ? 1 : 0;
                            best = Math.max(best, (int) l(row, "score"));
                            leaderboard.add(obj("rankDate", date.replace('-', '.'), "rank", rank));
                        }
                    }
                }
                int from = Math.max(0, ((int) l(b, "pageNo") - 1) * (int) l(b, "pageSize"));
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(leaderboard.size(), from + l(b, "pageSize")); i++) {
                    page.add(leaderboard.get(i));
                }
                result.addProperty("champtionNumbers", champion);
                result.addProperty("bestScore", type == 0 ? String.valueOf(best) : sleepText(best));
                result.add("leaderboard", page);
                return result;
            }
            default:
                throw new Fail(404);
        }
    }

    /** the group's members ranked by the day's steps (type 0) or sleep minutes (type 1) */
    private List<JsonObject> board(JsonObject g, int type, String date) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : g.getAsJsonObject("members").keySet()) {
            JsonObject row = person(Long.parseLong(id));
            int score = 0;
            for (JsonObject r : rows(type == 0 ? "sport" : "sleep")) {
                if (s(r, "BUserId").equals(id) && (type == 0 ? s(r, "startTime").startsWith(date)
                        : s(r, "belongDate").startsWith(date) && l(r, "type") != 2)) {
                    score += (int) l(r, type == 0 ? "stepNum" : "durationTime");
                }
            }
            row.addProperty("score", score);
            row.add(type == 0 ? "sportSteps" : "sleepQualityStr", gson.toJsonTree(type == 0 ? score : sleepText(score)));
            list.add(row);
        }
        list.sort((x, y) -> Long.compare(l(y, "score"), l(x, "score")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).addProperty(type == 0 ? "sportRank" : "sleepRank", i + 1);
        }
        return list;
    }

    private static String sleepText(int minutes) {
        return String.format("%dh%02dm", minutes / 60, minutes % 60);
    }

    /** bUserId, remarksName, userName (never null) and imagePath of a bracelet user */
    private JsonObject person(long id) {
        JsonObject u = users.getOrDefault(id, new JsonObject());
        JsonObject a = accounts.getOrDefault(l(u, "accountId"), new JsonObject());
        String name = s(a, "nickname").isEmpty() ? s(a, "loginName") : s(a, "nickname");
        return obj("bUserId", id, "remarksName", s(u, "remarksName"), "userName", name, "imagePath", s(a, "imagePath"));
    }

    private JsonObject detail(JsonObject g, long user) {
        JsonObject d = g.deepCopy();
        d.remove("members");
        d.addProperty("members", g.getAsJsonObject("members").size());
        d.addProperty("joinTime", s(g.getAsJsonObject("members"), String.valueOf(user)));
        return d;
    }

    private JsonArray save(String[] kind, JsonArray sent) {
        for (JsonElement e : sent) {
            JsonObject r = e.getAsJsonObject();
            rows(kind[0]).removeIf(old -> {
                for (int i = 4; i < kind.length; i++) {
                    if (!s(old, kind[i]).equals(s(r, kind[i]))) {
                        return false;
                    }
                }
                return l(old, "BUserId") == l(r, "BUserId");
            });
            r.addProperty("_t", now());
            rows(kind[0]).add(r);
        }
        return new JsonArray();
    }

    private List<JsonObject> list(String kind, long user, String after) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows(kind)) {
            if (l(r, "BUserId") == user && s(r, "_t").compareTo(after) > 0) {
                list.add(r);
            }
        }
        return list;
    }

    private List<JsonObject> rows(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private JsonObject findRemind(long id, long user) {
        for (JsonObject r : rows("dateRemind")) {
            if (l(r, "id") == id && l(r, "BUserId") == user) {
                return r;
            }
        }
        return null;
    }

    private void remove(String kind, JsonObject row) {
        rows(kind).remove(row);
    }

    private JsonObject accountByName(String name) {
        for (JsonObject a : accounts.values()) {
            if (s(a, "loginName").equals(name)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject newAccount(String name, String password) {
        long id = nextId++;
        JsonObject a = obj("id", id, "loginName", name, "password", password, "nickname", "", "imagePath", "",
                "mobile", "", "email", "", "isAutoUpload", 1);
        accounts.put(id, a);
        return a;
    }

    /** a new bracelet user of account a, from a sent row (UserInfoJsonByRegistered or UserInfoJson) */
    private JsonObject newUser(JsonObject a, JsonObject sent) {
        JsonObject u = sent.deepCopy();
        long id = nextId++;
        boolean hasMain = users.values().stream().anyMatch(x -> l(x, "accountId") == l(a, "id") && l(x, "isMain") == 1);
        u.remove("BUserId");
        u.remove("clientId");
        u.addProperty("id", id);
        u.addProperty("accountId", l(a, "id"));
        u.addProperty("mbUserId", l(a, "id"));
        if (!u.has("isMain")) {
            u.addProperty("isMain", hasMain ? 0 : 1);
        }
        users.put(id, u);
        return u;
    }

    private JsonObject login(JsonObject a) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, l(a, "id"));
        JsonObject data = a.deepCopy();
        data.remove("password");
        data.addProperty("sessionId", session);
        data.addProperty("showType", 1);
        data.addProperty("lastLoginTime", now());
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            if (l(u, "accountId") == l(a, "id")) {
                list.add(u);
            }
        }
        data.add("braceletUsers", list);
        data.add("scaleUsers", new JsonArray());
        data.add("meterUsers", new JsonArray());
        return data;
    }

    /**
     * the web pages: the share page, the reports (bUserId, from, to) and the health records show the user's kept data,
     * an exam report its fields, the others a title
     */
    private String page(String name, JsonObject q) {
        StringBuilder html = new StringBuilder("<html><body><h3>" + name + "</h3>");
        for (JsonObject exam : examReports) {
            if (name.equals("bracelet.exam_report") && s(exam, "code").equals(s(q, "code"))) {
                for (String field : exam.keySet()) {
                    html.append("<p>").append(field).append(": ").append(s(exam, field)).append("</p>");
                }
            }
        }
        JsonObject share = name.equals("share") ? shares.get(l(q, "id")) : null;
        long user = share != null ? l(share, "userId") : l(q, "bUserId");
        if (user == 0 && l(q, "userId") != 0) {
            for (JsonObject u : users.values()) {
                user = l(u, "accountId") == l(q, "userId") && l(u, "isMain") == 1 ? l(u, "id") : user;
            }
        }
        if (user != 0) {
            String from = day(share == null ? s(q, "from") : s(share, "startTime"));
            String to = share == null ? (q.has("to") ? s(q, "to") : "9") : day(s(share, "endTime"));
            String types = share == null ? "1,2,3,4,5" : s(share, "type");
            double[] sums = new double[7];
            for (String kind : new String[]{"sport", "sleep", "heartRate"}) {
                for (JsonObject r : rows(kind)) {
                    String day = day(kind, r);
                    if (l(r, "BUserId") != user || day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                        continue;
                    }
                    if (kind.equals("sport")) {
                        sums[1] += l(r, "stepNum");
                        sums[2] += r.get("mileage").getAsDouble();
                        sums[3] += r.get("caloric").getAsDouble();
                    } else if (kind.equals("sleep")) {
                        sums[4] += l(r, "type") != 2 ? l(r, "durationTime") : 0;
                    } else {
                        sums[5] += l(r, "size");
                        sums[6]++;
                    }
                }
            }
            String[] labels = {"", "Steps", "Mileage", "Calories", "Sleep", "Heart rate"};
            sums[5] = sums[6] == 0 ? 0 : sums[5] / sums[6];
            for (int t = 1; t <= 5; t++) {
                if (types.contains(String.valueOf(t))) {
                    String value = t == 4 ? sleepText((int) sums[4]) : String.valueOf(Math.round(sums[t]));
                    html.append("<p>").append(labels[t]).append(": ").append(value).append("</p>");
                }
            }
        }
        return html.append("</body></html>").toString();
    }

    private static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

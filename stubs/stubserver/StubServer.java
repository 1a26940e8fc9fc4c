/*
 * Stand-in for the app's REST backend, which cannot be had here: a small working server on the
 * JDK's com.sun.net.httpserver. Its data lives in memory, loaded at start from a JSON file
 * (default stubs/stubserver/data.json), where "{base}" becomes the base URL and "@N" or "@N+S"
 * the epoch seconds of UTC midnight of today + N days (+ S seconds).
 *
 * Base URL http://127.0.0.1:<port>; paths are relative to it. Auth header "API-TOKEN: <auth_token>"
 * on all but the (open) ones, else 401. Bodies: JSON, Rails-style form (a[b][]=) or multipart;
 * query and body parameters are merged (so DELETE takes either). Errors: {"errors":[{"detail":..}]}.
 *   POST users/sign_in (open) {email,password} or {user:{..}}; wrong password 401
 *   POST users (open) sign up; 422 {"email":[..],"password":[..]}
 *   POST users/password (open) {email}; unknown e-mail 404
 *   POST users/start_trial -> {"success":0} (only a test's grantTrials(true) changes that)
 *   GET users[?ids=1,2] | GET, PUT users/{id} (fields, or multipart user[profile_image])
 *       (a user carries api_base_url and web_base_url: this server's base, and its pages/)
 *   GET users/{id}/workout_exercises[?exercise_id=] | GET, PUT users/{id}/settings {key:0|1}
 *   GET workouts?user_id= | POST workouts | GET, PUT workouts/{id}   (body {"workout":{..}})
 *   GET exercises, exercises/{id|slug}, muscle_groups, workout-plans, workout-plans/{id},
 *       plan_workouts/{id}, user_plans, groups, groups/{id}, clients, sync?if-modified-since=
 *   GET favorites?type= | POST favorites {favoriteable_type,favoriteable_id} | DELETE favorites/{id}
 *   GET calendar?start=&end=&affinity=&object_type=&user_ids=&q[platform]=
 *   PUT calendar/move {id,type,date} | DELETE calendar/remove {id,type} | POST calendar/add
 *   GET conversations, conversations/{id} | DELETE conversations/{id}
 *   POST conversations/{id}/reply_to {message} | POST messages {receiver_id,subject,body}
 *   GET badges[?ids=1,2] | GET notifications | PUT notifications/{id}/read
 *   PUT notifications/read {from,to} (notification times) | POST, DELETE push_tokens {token}
 *   GET images/{name}, pages/{name}, resources/{name} (open)
 * Lists take per= and page=. Start in-process with StubServer.start(port) (0 = a free port),
 * or run main with [port [data file]].
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs/stubserver/data.json");
    private static final Pattern DAY = Pattern.compile("@(-?\\d+)(?:\\+(\\d+))?");
    private static final List<String> WORDS = Arrays.asList("sign_in", "password", "start_trial", "move", "remove", "add", "read");
    private static final List<String> PROFILE = Arrays.asList("rk_id", "privacy_level", "first_name", "last_name", "nickname",
            "gender", "zip_code", "about_me", "time_zone", "rk_access_token", "uses_metric", "receive_newsletter", "birthdate");

    private final HttpServer http;
    private final String base;
    private final JSONObject db;
    private final Map<String, byte[]> images = new HashMap<>();
    private final JSONArray deleted = new JSONArray();
    private boolean trialsGranted = false;

    /** Thrown by a handler to answer with an error status and body. */
    static class Fail extends RuntimeException {
        final int code;
        final Object body;
        Fail(int code, Object body) { this.code = code; this.body = body; }
        Fail(int code, String detail) { this(code, obj("errors", new JSONArray(List.of(obj("detail", detail))))); }
    }

    private StubServer(int port, Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = (JSONObject) relativeDates(JSON.parseObject(Files.readString(data).replace("{base}", base)));
        for (JSONObject u : all("users")) u.putIfAbsent("auth_token", UUID.randomUUID().toString().replace("-", ""));
        for (JSONObject plan : all("workout_plans")) {
            plan.putIfAbsent("ios_small_plan_image", plan.get("small_plan_image"));
            plan.putIfAbsent("ios_large_plan_image", plan.get("large_plan_image"));
            list(plan.getJSONArray("workouts")).forEach(pw -> pw.put("workout_plan_id", plan.get("id")));
        }
        all("workouts").forEach(this::normalize);
        all("users").forEach(u -> restat(u.getLongValue("id")));
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException { return start(port, DEFAULT_DATA); }

    public static StubServer start(int port, Path data) throws IOException {
        StubServer server = new StubServer(port, data);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("StubServer listening on " + s.baseUrl());
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); }

    /** The trial decision answers unpaid; only a test's own call may change that. */
    public synchronized void grantTrials(boolean granted) { trialsGranted = granted; }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object out;
        try {
            JSONObject p = new JSONObject();
            parseForm(p, x.getRequestURI().getRawQuery());
            parseBody(p, x);
            String[] seg = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            synchronized (this) { out = route(x.getRequestMethod(), seg, p, x.getRequestHeaders().getFirst("API-TOKEN")); }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (JSONException | IllegalArgumentException | ClassCastException e) {
            code = 400;
            out = new Fail(400, "Bad request: " + e.getMessage()).body;
        } catch (RuntimeException e) {
            code = 500;
            out = new Fail(500, "Server error: " + e).body;
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
    }

    private static void parseBody(JSONObject p, HttpExchange x) throws IOException {
        byte[] raw = x.getRequestBody().readAllBytes();
        String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), ""), text = new String(raw, UTF_8).trim();
        Matcher boundary = Pattern.compile("multipart/.*boundary=\"?([^\";]+)").matcher(type);
        if (boundary.find()) {
            // ISO-8859-1 maps bytes 1:1, so file parts keep their bytes
            for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                byte[] b = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
                put(p, keys(name.group(1)), part.substring(0, h).contains("filename=") ? b : new String(b, UTF_8));
            }
        } else if (type.contains("json") || text.startsWith("{")) {
            if (!text.isEmpty()) p.putAll(JSON.parseObject(text));
        } else {
            parseForm(p, text);
        }
    }

    /** Rails-style form decoding: a[b]=1, a[]=1, a[][b]=1 (a new hash starts when a key repeats). */
    private static void parseForm(JSONObject p, String s) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            put(p, keys(URLDecoder.decode(kv[0], UTF_8)), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static List<String> keys(String key) {
        List<String> ks = new ArrayList<>(List.of(key.replaceAll("\\[.*", "")));
        Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(key.substring(ks.get(0).length()));
        while (m.find()) ks.add(m.group(1));
        return ks;
    }

    private static void put(JSONObject m, List<String> ks, Object v) {
        String k = ks.get(0);
        List<String> rest = ks.subList(ks.size() > 1 && ks.get(1).isEmpty() ? 2 : 1, ks.size());
        if (ks.size() == 1) {
            m.put(k, v);
        } else if (ks.get(1).isEmpty()) {
            JSONArray a = m.get(k) instanceof JSONArray ? m.getJSONArray(k) : new JSONArray();
            m.put(k, a);
            Object last = a.isEmpty() ? null : a.get(a.size() - 1);
            if (rest.isEmpty()) {
                a.add(v);
                return;
            } else if (!(last instanceof JSONObject) || !rest.contains("") && hasPath((JSONObject) last, rest)) {
                a.add(last = new JSONObject());
            }
            put((JSONObject) last, rest, v);
        } else {
            JSONObject sub = m.get(k) instanceof JSONObject ? m.getJSONObject(k) : new JSONObject();
            m.put(k, sub);
            put(sub, rest, v);
        }
    }

    private static boolean hasPath(JSONObject o, List<String> ks) {
        for (String k : ks) {
            if (!o.containsKey(k)) return false;
            if (!(o.get(k) instanceof JSONObject)) return true;
            o = o.getJSONObject(k);
        }
        return true;
    }

    // ---- Routes ----

    private Object route(String method, String[] seg, JSONObject p, String token) throws IOException {
        String r = seg[0], id = seg.length > 1 ? seg[1] : null, sub = seg.length > 2 ? seg[2] : null;
        String key = method + " " + r + (id == null ? "" : WORDS.contains(id) ? "/" + id : "/#") + (sub == null ? "" : "/" + sub);
        switch (key) {
            case "GET images/#": return images.containsKey(id) ? images.get(id) : placeholder(id);
            case "GET pages/#": return Optional.ofNullable(db.getJSONObject("pages").getString(id)).orElseThrow(() -> new Fail(404, "No page"));
            case "GET resources/#": return Optional.ofNullable(db.getJSONObject("resources").getString(id)).orElseThrow(() -> new Fail(404, "No resource"));
            case "POST users": return register(nested(p, "user"));
            case "POST users/sign_in": {
                JSONObject in = nested(p, "user"), u = first("users", byEmail(in.getString("email")));
                if (u == null || !u.getString("password").equals(in.getString("password"))) throw new Fail(401, "Invalid email or password.");
                return userView(u, u);
            }
            case "POST users/password": {
                JSONObject u = first("users", byEmail(nested(p, "user").getString("email")));
                if (u == null) throw new Fail(404, "No account was found for that e-mail address.");
                return obj("success", 1, "message", "Reset instructions were sent to " + u.getString("email"));
            }
        }
        JSONObject me = token == null ? null : first("users", u -> token.equals(u.getString("auth_token")));
        if (me == null) throw new Fail(401, "You need to sign in or sign up before continuing.");
        long myId = me.getLongValue("id");
        switch (key) {
            case "POST users/start_trial":
                if (trialsGranted) me.put("premium", true);
                return obj("success", trialsGranted ? 1 : 0);
            case "GET users": {
                Set<Long> ids = idSet(p.get("ids"));
                return all("users").stream().filter(u -> ids == null || ids.contains(u.getLong("id"))).map(u -> userView(u, me)).collect(toArray());
            }
            case "PUT users/#":
                updateUser(need("users", id), nested(p, "user"), me); // then answers as GET does
            case "GET users/#":
                return userView(need("users", id), me);
            case "GET users/#/workout_exercises": {
                Long exercise = p.containsKey("exercise_id") ? p.getLong("exercise_id") : nested(p, "q").getLong("exercise_id_eq");
                JSONArray res = new JSONArray();
                for (JSONObject w : workoutsOf(need("users", id).getLongValue("id"), me)) {
                    for (JSONObject b : list(w.getJSONArray("blocks"))) {
                        list(b.getJSONArray("exercises")).stream().filter(e -> exercise == null || exercise.equals(e.getLong("exercise_id")))
                                .forEach(e -> res.add(with(e, "workout_date", w.get("workout_date"))));
                    }
                }
                return page(res, p);
            }
            case "GET users/#/settings":
            case "PUT users/#/settings": {
                writable(me, need("users", id).getLongValue("id"));
                JSONObject all = db.getJSONObject("settings"), s = (JSONObject) all.computeIfAbsent(id, k -> all.getJSONObject("default").clone());
                if (method.equals("GET")) return s;
                JSONObject in = p.containsKey("settings") ? p.getJSONObject("settings") : nested(p, "user_settings");
                in.keySet().stream().filter(s::containsKey).forEach(k -> s.put(k, truthy(in.get(k)) ? 1 : 0));
                return obj("success", 1, "settings", s);
            }
            case "GET workouts":
                return page(workoutsOf(p.containsKey("user_id") ? p.getLongValue("user_id") : myId, me).stream().map(w -> workoutView(w, me)).collect(toArray()), p);
            case "POST workouts":
                return save(new JSONObject(), nested(p, "workout"), me);
            case "GET workouts/#":
            case "PUT workouts/#": {
                JSONObject w = need("workouts", id);
                readable(me, w.getLongValue("user_id"));
                return method.equals("PUT") ? save(w, nested(p, "workout"), me) : workoutView(w, me);
            }
            case "GET exercises": return page(db.getJSONArray("exercises"), p);
            case "GET exercises/#": return Optional.ofNullable(first("exercises", e -> id.equals(e.getString("id")) || id.equals(e.getString("cached_slug"))))
                    .orElseThrow(() -> new Fail(404, "Exercise not found"));
            case "GET muscle_groups": return db.getJSONArray("muscle_groups");
            case "GET workout-plans": return page(db.getJSONArray("workout_plans"), p);
            case "GET workout-plans/#": return need("workout_plans", id);
            case "GET plan_workouts/#": return planWorkout(id);
            case "GET user_plans": return mine("user_plans", myId);
            case "GET groups": return page(db.getJSONArray("groups"), p);
            case "GET groups/#": return need("groups", id);
            case "GET clients": return clientsOf(myId).stream().map(this::clientView).collect(toArray());
            case "GET sync": return sync(p.getLongValue("if-modified-since"), myId);
            case "GET favorites": {
                String type = p.getString("type");
                return mine("favorites", myId).stream().filter(f -> type == null || f.getString("favoriteable_type").equalsIgnoreCase(type)).collect(toArray());
            }
            case "POST favorites": return obj("favorite", favorite(nested(p, "favorite"), myId, true));
            case "DELETE favorites/#": {
                JSONObject f = first("favorites", o -> o.getString("id").equals(id) && o.getLongValue("user_id") == myId);
                if (f == null) throw new Fail(404, obj("status", "404", "error", "Favorite not found"));
                db.getJSONArray("favorites").remove(f);
                return obj("success", 1);
            }
            case "GET calendar": return calendar(p, me);
            case "PUT calendar/move": {
                JSONObject t = calendarTarget(p, me);
                t.put(t.containsKey("workout_date") ? "workout_date" : "date", secs(p.get("date")));
                t.put("updated_at", now());
                return obj("success", 1);
            }
            case "DELETE calendar/remove": {
                JSONObject t = calendarTarget(p, me);
                db.getJSONArray(t.containsKey("workout_date") ? "workouts" : "events").remove(t);
                if (t.containsKey("workout_date")) {
                    deleted.add(obj("id", t.get("id"), "user_id", t.get("user_id"), "updated_at", now()));
                    restat(t.getLongValue("user_id"));
                }
                return obj("success", 1);
            }
            case "POST calendar/add": {
                long owner = p.containsKey("user_id") ? p.getLongValue("user_id") : myId;
                writable(me, owner);
                JSONObject pw = planWorkout(p.getString(p.containsKey("object_id") ? "object_id" : "id"));
                JSONObject e = obj("owner_id", owner, "object_id", pw.get("id"), "object_type", "workout", "affinity", "logger",
                        "text", pw.get("name"), "date", secs(p.get("date")), "data", obj("plan_workout_id", pw.get("id")));
                db.getJSONArray("events").add(e);
                return eventView(e);
            }
            case "GET conversations":
                return all("conversations").stream().filter(c -> has(c.getJSONArray("participants"), myId)).collect(toArray());
            case "GET conversations/#": return conversation(id, myId);
            case "DELETE conversations/#":
                db.getJSONArray("conversations").remove(conversation(id, myId));
                return obj("success", 1);
            case "POST conversations/#/reply_to":
                return reply(conversation(id, myId), myId, p.get("message") instanceof JSONObject ? p.getJSONObject("message").getString("body") : p.getString("message"));
            case "POST messages": {
                JSONObject in = nested(p, "message");
                JSONObject c = obj("id", nextId("conversations"), "subject", in.getString("subject"), "participants",
                        new JSONArray(List.of(myId, need("users", in.getString("receiver_id")).getLongValue("id"))), "messages", new JSONArray(), "created_at", now());
                db.getJSONArray("conversations").add(c);
                return reply(c, myId, in.getString("body"));
            }
            case "GET badges": {
                Set<Long> ids = idSet(p.get("ids"));
                return all("badges").stream().filter(b -> ids == null || ids.contains(b.getLong("id"))).collect(toArray());
            }
            case "GET notifications":
                return mine("notifications", myId).stream().sorted(Comparator.comparing((JSONObject n) -> -n.getLongValue("time"))).collect(toArray());
            case "PUT notifications/#/read": // one notification: the range of its own time
                p.put("from", need("notifications", id).get("time"));
                p.put("to", p.get("from"));
            case "PUT notifications/read":
                mine("notifications", myId).stream().filter(n -> n.getLongValue("time") >= p.getLongValue("from") && n.getLongValue("time") <= p.getLongValue("to"))
                        .forEach(n -> n.put("read", true));
                return obj("success", 1);
            case "POST push_tokens":
            case "DELETE push_tokens": {
                JSONArray tokens = (JSONArray) db.getJSONObject("push_tokens").computeIfAbsent("" + myId, k -> new JSONArray());
                String t = p.getString("token");
                if (method.equals("POST") && (t == null || t.isEmpty())) throw new Fail(422, "token is required");
                if (method.equals("POST") && !tokens.contains(t)) tokens.add(t);
                if (method.equals("DELETE")) tokens.removeIf(o -> t == null || t.equals(o));
                return obj("success", 1, "tokens", tokens.size());
            }
        }
        throw new Fail(404, "Not found: " + method + " " + String.join("/", seg));
    }

    // ---- Users ----

    private JSONObject register(JSONObject in) {
        String email = in.getString("email"), password = in.getString("password");
        JSONObject errors = new JSONObject();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", List.of("is invalid"));
        else if (first("users", byEmail(email)) != null) errors.put("email", List.of("has already been taken"));
        if (password == null || password.length() < 6) errors.put("password", List.of("is too short (minimum is 6 characters)"));
        if (!errors.isEmpty()) throw new Fail(422, errors);
        JSONObject u = obj("id", nextId("users"), "email", email, "password", password, "auth_token",
                UUID.randomUUID().toString().replace("-", ""), "created_at", now(), "premium", false, "is_trainer", false);
        db.getJSONArray("users").add(u);
        updateUser(u, in, u);
        restat(u.getLongValue("id"));
        return userView(u, u);
    }

    private void updateUser(JSONObject u, JSONObject in, JSONObject me) {
        writable(me, u.getLongValue("id"));
        if (in.get("profile_image") instanceof byte[]) {
            String name = "profile-" + u.get("id") + "-" + (images.size() + 1) + ".png";
            images.put(name, (byte[]) in.get("profile_image"));
            u.put("profile_image", base + "/images/" + name);
        }
        for (String k : PROFILE) {
            Object v = in.get(k);
            if (!in.containsKey(k)) continue;
            if (k.equals("birthdate")) v = secs(v);
            if (k.equals("uses_metric") || k.equals("receive_newsletter")) v = truthy(v);
            if (k.equals("rk_id") || k.equals("privacy_level")) v = TypeUtils.castToLong(v);
            u.put(k, v);
        }
        u.put("updated_at", now());
    }

    private JSONObject userView(JSONObject u, JSONObject me) {
        JSONObject v = u.clone();
        v.remove("password");
        v.putAll(obj("api_base_url", base, "web_base_url", base + "/pages"));
        if (u != me) v.keySet().removeAll(List.of("auth_token", "email"));
        return v;
    }

    /** Recounts a user's workout figures from the stored workouts. */
    private void restat(long uid) {
        List<JSONObject> ws = mine("workouts", uid);
        first("users", u -> u.getLongValue("id") == uid).putAll(obj("num_workouts", ws.size(), "points", (long) sum(ws, "total_points"),
                "total_weight", (long) sum(ws, "total_weight"), "total_calories", (long) sum(ws, "total_calories")));
    }

    private List<JSONObject> clientsOf(long trainerId) {
        return all("clients").stream().filter(c -> c.getLongValue("trainer_id") == trainerId).collect(Collectors.toList());
    }

    private JSONObject clientView(JSONObject c) {
        JSONObject u = need("users", c.getString("user_id"));
        return with(c, "first_name", u.get("first_name"), "last_name", u.get("last_name"), "client_name",
                u.getString("first_name") + " " + u.getString("last_name"), "client_app_image", u.get("profile_image"), "updated_at", u.get("updated_at"));
    }

    /** The user, or a trainer of theirs, may change their things. */
    private void writable(JSONObject me, long uid) {
        long myId = me.getLongValue("id");
        if (myId != uid && clientsOf(myId).stream().noneMatch(c -> c.getLongValue("user_id") == uid)) throw new Fail(403, "Not allowed");
    }

    /** As writable, or the user shares publicly (privacy_level 1). */
    private void readable(JSONObject me, long uid) {
        if (need("users", "" + uid).getLongValue("privacy_level") != 1) writable(me, uid);
    }

    // ---- Workouts ----

    private List<JSONObject> workoutsOf(long uid, JSONObject me) {
        readable(me, uid);
        return mine("workouts", uid).stream().sorted(Comparator.comparing((JSONObject w) -> -w.getLongValue("workout_date"))
                .thenComparing(w -> -w.getLongValue("id"))).collect(Collectors.toList());
    }

    private JSONObject save(JSONObject w, JSONObject in, JSONObject me) {
        long uid = in.containsKey("user_id") ? in.getLongValue("user_id") : w.containsKey("user_id") ? w.getLongValue("user_id") : me.getLongValue("id");
        writable(me, uid);
        if (!w.containsKey("id")) {
            w.putAll(obj("id", nextId("workouts"), "created_at", now(), "logged_at", now()));
            db.getJSONArray("workouts").add(w);
        }
        if (in.containsKey("blocks")) w.keySet().removeIf(k -> k.startsWith("total_") && !in.containsKey(k)); // totals follow new sets
        in.keySet().stream().filter(k -> !k.equals("id")).forEach(k -> w.put(k, in.get(k)));
        w.putAll(obj("user_id", uid, "updated_at", now()));
        if (w.containsKey("favorite")) favorite(obj("favoriteable_type", "Workout", "favoriteable_id", w.get("id")), uid, truthy(w.remove("favorite")));
        normalize(w);
        restat(uid);
        return workoutView(w, me);
    }

    /** Fills the nested arrays, dates and totals that the app reads from a workout. */
    private void normalize(JSONObject w) {
        w.put("workout_date", w.get("workout_date") == null ? today() : secs(w.get("workout_date")));
        w.put("logged_at", w.get("logged_at") == null ? now() : secs(w.get("logged_at")));
        w.putIfAbsent("created_at", now());
        w.putIfAbsent("updated_at", w.get("created_at"));
        List<JSONObject> exercises = new ArrayList<>();
        for (JSONObject b : list(array(w, "blocks"))) {
            b.putIfAbsent("block_type", "");
            for (JSONObject e : list(array(b, "exercises"))) {
                List<JSONObject> sets = list(array(e, "workout_exercise_sets"));
                e.put("workout_id", w.get("id"));
                e.putIfAbsent("total_reps", (long) sum(sets, "reps"));
                e.putIfAbsent("total_weight", sets.stream().mapToDouble(s -> s.getDoubleValue("reps") * s.getDoubleValue("weight")).sum());
                e.putIfAbsent("total_time", (long) sum(sets, "time"));
                e.putIfAbsent("total_distance", sum(sets, "distance"));
                e.putIfAbsent("total_points", (long) sum(sets, "total_points"));
                exercises.add(e);
            }
        }
        w.putIfAbsent("total_points", (long) sum(exercises, "total_points"));
        w.putIfAbsent("total_calories", (long) sum(exercises, "total_calories"));
        w.putIfAbsent("total_weight", sum(exercises, "total_weight"));
        w.putIfAbsent("total_distance", sum(exercises, "total_distance"));
    }

    private JSONObject workoutView(JSONObject w, JSONObject me) {
        return with(w, "favorite", first("favorites", f -> f.getLongValue("user_id") == me.getLongValue("id")
                && "Workout".equals(f.getString("favoriteable_type")) && f.getLongValue("favoriteable_id") == w.getLongValue("id")) != null);
    }

    private JSONObject planWorkout(String id) {
        return all("workout_plans").stream().flatMap(plan -> list(plan.getJSONArray("workouts")).stream())
                .filter(pw -> pw.getString("id").equals(id)).findFirst().orElseThrow(() -> new Fail(404, "Plan workout not found"));
    }

    /** Adds (on) or removes a user's favorite; answers the favorite. */
    private JSONObject favorite(JSONObject in, long uid, boolean on) {
        String type = Objects.toString(in.getOrDefault("favoriteable_type", in.get("type")), "").toLowerCase();
        type = type.isEmpty() ? type : Character.toUpperCase(type.charAt(0)) + type.substring(1);
        String target = in.getString(in.containsKey("favoriteable_id") ? "favoriteable_id" : "id"), t = type;
        if (!type.equals("Workout") && !type.equals("Exercise")) throw new Fail(422, "favoriteable_type must be Workout or Exercise");
        need(type.equals("Workout") ? "workouts" : "exercises", target);
        JSONObject f = first("favorites", o -> o.getLongValue("user_id") == uid && t.equals(o.getString("favoriteable_type")) && o.getString("favoriteable_id").equals(target));
        if (on && f == null) db.getJSONArray("favorites").add(f = obj("id", nextId("favorites"), "user_id", uid, "favoriteable_type", type, "favoriteable_id", Long.valueOf(target)));
        if (!on && f != null) db.getJSONArray("favorites").remove(f);
        return f;
    }

    // ---- Calendar and sync ----

    private JSONArray calendar(JSONObject p, JSONObject me) {
        long myId = me.getLongValue("id");
        Set<Long> ids = idSet(p.get("user_ids")), owners = ids != null ? ids : new HashSet<>(Set.of(myId));
        if (ids == null && truthy(nested(p, "q").get("platform")) && me.getBooleanValue("is_trainer")) {
            clientsOf(myId).forEach(c -> owners.add(c.getLongValue("user_id")));
        }
        owners.forEach(owner -> readable(me, owner));
        long from = p.containsKey("start") ? day(p.getLongValue("start")) : Long.MIN_VALUE, to = p.containsKey("end") ? day(p.getLongValue("end")) : Long.MAX_VALUE;
        List<String> affinity = p.containsKey("affinity") ? Arrays.asList(p.getString("affinity").split(",")) : null;
        String type = p.getString("object_type");
        List<JSONObject> events = all("events").stream().map(this::eventView).collect(Collectors.toList());
        for (JSONObject w : all("workouts")) {
            events.add(obj("owner_id", w.get("user_id"), "object_id", w.get("id"), "object_type", "logged-workout", "affinity", "summary",
                    "completed", true, "text", w.get("name"), "image", w.get("image_url"), "date", w.get("workout_date"),
                    "data", obj("plan_workout_id", w.get("plan_workout_id")), "actions", actions()));
        }
        return events.stream().filter(e -> owners.contains(e.getLong("owner_id")) && (affinity == null || affinity.contains(e.getString("affinity")))
                        && (type == null || type.equals(e.getString("object_type"))) && day(e.getLongValue("date")) >= from && day(e.getLongValue("date")) <= to)
                .sorted(Comparator.comparing((JSONObject e) -> e.getLongValue("date"))).collect(toArray());
    }

    /** A scheduled plan workout counts as completed once its owner logged it on that day. */
    private JSONObject eventView(JSONObject e) {
        JSONObject v = with(e, "actions", e.containsKey("actions") || !"logger".equals(e.getString("affinity")) ? e.get("actions") : actions());
        if ("workout".equals(e.getString("object_type"))) {
            v.put("completed", first("workouts", w -> w.getLongValue("user_id") == e.getLongValue("owner_id") && w.getLongValue("plan_workout_id")
                    == e.getLongValue("object_id") && day(w.getLongValue("workout_date")) == day(e.getLongValue("date"))) != null);
        }
        return v;
    }

    private static JSONObject actions() {
        return obj("move", obj("id", "move", "name", "Move Workout"), "delete", obj("id", "delete", "name", "Delete Workout"));
    }

    /** The logged workout, or the earliest scheduled event, that a move or remove names by id and type. */
    private JSONObject calendarTarget(JSONObject p, JSONObject me) {
        String id = p.getString("id"), type = p.getString("type");
        JSONObject t = "logged-workout".equals(type) ? first("workouts", w -> w.getString("id").equals(id)) : all("events").stream()
                .filter(e -> e.getString("object_id").equals(id) && e.getString("object_type").equals(type) && (e.getLongValue("owner_id") == me.getLongValue("id")
                        || clientsOf(me.getLongValue("id")).stream().anyMatch(c -> c.getLongValue("user_id") == e.getLongValue("owner_id"))))
                .min(Comparator.comparing((JSONObject e) -> e.getLongValue("date"))).orElse(null);
        if (t == null) throw new Fail(404, "Calendar item not found");
        writable(me, t.getLongValue(t.containsKey("owner_id") ? "owner_id" : "user_id"));
        return t;
    }

    private JSONObject sync(long since, long uid) {
        Predicate<JSONObject> changed = o -> o.getLongValue("updated_at") >= since;
        List<JSONObject> workouts = mine("workouts", uid);
        list(deleted).stream().filter(d -> d.getLongValue("user_id") == uid).forEach(workouts::add);
        return obj("exercises", ids(all("exercises"), changed), "plans", ids(all("workout_plans"), changed), "workouts", ids(workouts, changed));
    }

    // ---- Conversations ----

    private JSONObject conversation(String id, long uid) {
        JSONObject c = need("conversations", id);
        if (!has(c.getJSONArray("participants"), uid)) throw new Fail(404, "Conversation not found");
        return c;
    }

    private JSONObject reply(JSONObject c, long from, String body) {
        if (body == null || body.isEmpty()) throw new Fail(422, "message is required");
        long messageId = 1 + all("conversations").stream().flatMap(o -> list(o.getJSONArray("messages")).stream()).mapToLong(m -> m.getLongValue("id")).max().orElse(0);
        Object to = c.getJSONArray("participants").stream().filter(u -> ((Number) u).longValue() != from).findFirst().orElse(from);
        c.getJSONArray("messages").add(obj("id", messageId, "sender_id", from, "receiver_id", to, "subject", c.get("subject"),
                "body", body, "attachments", new JSONArray(), "created_at", now(), "updated_at", now()));
        c.put("updated_at", now());
        return c;
    }

    // ---- Helpers ----

    private List<JSONObject> all(String name) { return list(db.getJSONArray(name)); }

    private List<JSONObject> mine(String name, long uid) {
        return all(name).stream().filter(o -> o.getLongValue("user_id") == uid).collect(Collectors.toList());
    }

    private JSONObject first(String name, Predicate<JSONObject> test) { return all(name).stream().filter(test).findFirst().orElse(null); }

    private JSONObject need(String name, String id) {
        return Optional.ofNullable(first(name, o -> o.getString("id").equals(id))).orElseThrow(() -> new Fail(404, name + " " + id + " not found"));
    }

    private long nextId(String name) { return 1 + all(name).stream().mapToLong(o -> o.getLongValue("id")).max().orElse(0); }

    private static List<Object> ids(List<JSONObject> os, Predicate<JSONObject> test) {
        return os.stream().filter(test).map(o -> o.get("id")).collect(Collectors.toList());
    }

    private static Predicate<JSONObject> byEmail(String email) { return u -> u.getString("email").equalsIgnoreCase(email); }

    private static List<JSONObject> list(JSONArray a) {
        return a == null ? new ArrayList<>() : a.stream().filter(o -> o instanceof JSONObject).map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    /** The array under k (a form's indexed hash {"0":..,"1":..} counts), stored back as an array. */
    private static JSONArray array(JSONObject o, String k) {
        JSONArray a = o.get(k) instanceof JSONArray ? o.getJSONArray(k) : new JSONArray();
        if (o.get(k) instanceof JSONObject) a.addAll(new TreeMap<>(o.getJSONObject(k)).values());
        o.put(k, a);
        return a;
    }

    private static double sum(List<JSONObject> os, String k) { return os.stream().mapToDouble(o -> o.getDoubleValue(k)).sum(); }

    private static JSONObject nested(JSONObject p, String k) { return p.get(k) instanceof JSONObject ? p.getJSONObject(k) : p; }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject with(JSONObject o, Object... kv) {
        JSONObject v = o.clone();
        v.putAll(obj(kv));
        return v;
    }

    private static Collector<Object, ?, JSONArray> toArray() { return Collectors.toCollection(JSONArray::new); }

    private static JSONArray page(JSONArray a, JSONObject p) {
        int per = p.getIntValue("per"), from = Math.min(a.size(), Math.max(0, p.getIntValue("page") - 1) * per);
        return per <= 0 ? a : new JSONArray(a.subList(from, Math.min(a.size(), from + per)));
    }

    private static boolean truthy(Object v) { return Boolean.TRUE.equals(TypeUtils.castToBoolean(v)); }

    private static boolean has(JSONArray ids, long id) { return ids.stream().anyMatch(o -> ((Number) o).longValue() == id); }

    private static Set<Long> idSet(Object v) {
        if (v == null) return null;
        List<?> items = v instanceof List ? (List<?>) v : Arrays.asList(String.valueOf(v).split(","));
        return items.stream().map(TypeUtils::castToLong).collect(Collectors.toCollection(HashSet::new));
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static long today() { return LocalDate.now().toEpochDay() * 86400; }

    private static long day(long secs) { return Math.floorDiv(secs, 86400); }

    /** Epoch seconds from seconds, milliseconds, "MM/dd/yyyy", "yyyy-MM-dd" or an ISO date-time. */
    private static long secs(Object v) {
        String s = String.valueOf(v).trim();
        Matcher us = Pattern.compile("(\\d\\d?)/(\\d\\d?)/(\\d{4})").matcher(s);
        try {
            if (s.matches("-?\\d+(\\.\\d+)?")) return (long) (Math.abs(Double.parseDouble(s)) > 1e11 ? Double.parseDouble(s) / 1000 : Double.parseDouble(s));
            if (us.matches()) return LocalDate.of(Integer.parseInt(us.group(3)), Integer.parseInt(us.group(1)), Integer.parseInt(us.group(2))).toEpochDay() * 86400;
            return s.length() > 10 ? OffsetDateTime.parse(s).toEpochSecond() : LocalDate.parse(s).toEpochDay() * 86400;
        } catch (RuntimeException e) {
            throw new Fail(422, "Unreadable date: " + s);
        }
    }

    private static Object relativeDates(Object o) {
        if (o instanceof JSONObject) ((JSONObject) o).entrySet().forEach(e -> e.setValue(relativeDates(e.getValue())));
        if (o instanceof JSONArray) ((JSONArray) o).replaceAll(StubServer::relativeDates);
        Matcher m = DAY.matcher(o instanceof String ? (String) o : "");
        return m.matches() ? today() + Long.parseLong(m.group(1)) * 86400 + (m.group(2) == null ? 0 : Long.parseLong(m.group(2))) : o;
    }

    /** A plain solid square, its colour picked from the name, for art that the data only names. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 64];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
        img.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

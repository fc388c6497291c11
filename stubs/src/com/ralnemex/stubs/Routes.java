// Part of the backend stand-in (stubs/): a small replacement for the app's server, not the real one.
package com.ralnemex.stubs;

import static com.ralnemex.stubs.BackendStub.date;
import static com.ralnemex.stubs.BackendStub.ident;
import static com.ralnemex.stubs.BackendStub.o;
import static com.ralnemex.stubs.BackendStub.phone;
import static com.ralnemex.stubs.Catalog.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnemex.stubs.BackendStub.Req;
import com.ralnemex.stubs.BackendStub.Resp;
import com.ralnemex.stubs.StubState.Device;
import com.ralnemex.stubs.StubState.Otp;
import com.ralnemex.stubs.StubState.PaySession;
import com.ralnemex.stubs.StubState.Progress;
import com.ralnemex.stubs.StubState.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** The route handlers. Each runs holding the state's lock, and computes its answer from the data and the state. */
class Routes {
    final BackendStub stub;
    final StubState st;
    final Catalog cat;
    private final Map<String, byte[]> pngs = new HashMap<>();
    private static final int[] ACTOR_COLORS = {0x8E6C8A, 0x5C8D89, 0xB5838D, 0x6D8EA0, 0xA68A64, 0x7A8450};

    Routes(BackendStub stub) {
        this.stub = stub;
        this.st = stub.state;
        this.cat = stub.catalog;
    }

    static Resp err(int code, String message, String errorCode) {
        return new Resp(code, o("status", "error", "message", message, "error_code", errorCode));
    }

    JsonObject app(String key) { return st.app.getAsJsonObject(key); }

    int appInt(String group, String key) { return app(group).get(key).getAsInt(); }

    static JsonObject ok(Object... kv) {
        JsonObject j = o(kv);
        j.addProperty("status", "success");
        return j;
    }

    void register() {
        BackendStub s = stub;
        s.route("GET", "api/app/support", (r, m) -> merged(app("support")));
        s.route("GET", "api/app/version", (r, m) -> {
            JsonObject v = merged(app("version"));
            v.addProperty("download_url", "{base}files/app-update-" + v.get("version_code").getAsInt() + ".apk");
            return v;
        });
        s.route("GET", "api/app/announcement", (r, m) -> merged(app("announcement")));
        s.route("GET", "api/home", (r, m) -> home());
        s.route("GET", "api/movies", (r, m) -> page(cat.find(r), r, "limit", 20));
        s.route("GET", "api/movies/(\\d+)/details", (r, m) -> {
            JsonObject t = cat.title(Integer.parseInt(m.group(1)));
            return t == null ? err(404, "عنوان یافت نشد", "not_found") : ok("data", cat.details(t));
        });
        s.route("GET", "api/stream", (r, m) -> stream(r));
        s.route("GET", "api/filters", (r, m) -> ok("genres", stub.data.get("genres"), "countries", stub.data.get("countries")));
        s.route("GET", "api/search", (r, m) -> {
            JsonObject res = page(cat.find(r), r, "per_page", 24);
            if (res.get("total").getAsInt() == 0) res.addProperty("code", "MOVIES_NOT_FOUND");
            return res;
        });
        s.route("GET", "api/actors", (r, m) -> actors(r));
        s.route("GET", "api/watchlist", (r, m) -> watchlist(r));
        s.route("POST", "api/watchlist/toggle", (r, m) -> toggleWatchlist(r));
        s.route("POST", "api/history", (r, m) -> saveHistory(r));
        s.route("GET", "api/history", (r, m) -> continueWatching(r));
        s.route("GET", "api/history/progress", (r, m) -> progress(r));
        s.route("GET", "api/history/movie-progress", (r, m) -> {
            Integer id = r.i("movie_id");
            return ok("items", records(r, id, Integer.MAX_VALUE));
        });
        s.route("GET", "api/history/all", (r, m) -> {
            Integer limit = r.i("limit");
            JsonArray recs = records(r, null, limit == null ? 150 : limit);
            JsonArray movies = new JsonArray();
            Set<Integer> seen = new LinkedHashSet<>();
            for (JsonElement e : recs) seen.add(e.getAsJsonObject().get("movie_id").getAsInt());
            for (int id : seen) movies.add(cat.item(cat.title(id)));
            return ok("records", recs, "history_movies", movies);
        });
        s.route("DELETE", "api/history", (r, m) -> {
            String who = ident(r.s("user_identifier", "account_id"));
            LinkedHashMap<String, Progress> h = who == null ? null : st.history.remove(who);
            return ok("deleted", h == null ? 0 : h.size());
        });
        s.route("POST", "api/auth/send-otp", (r, m) -> sendOtp(r));
        s.route("POST", "api/auth/verify-otp", (r, m) -> verifyOtp(r));
        s.route("GET", "api/auth/check-referral", (r, m) -> checkReferral(r));
        s.route("GET", "api/auth/slider-movies", (r, m) -> {
            JsonObject ls = app("login_slider");
            return ok("title", ls.get("title"), "subtitle", ls.get("subtitle"), "guest_login_enabled", ls.get("guest_login_enabled"),
                    "movies", byIds(ls.getAsJsonArray("movie_ids")));
        });
        s.route("GET", "api/subscription/status", (r, m) -> {
            User u = user(r);
            boolean premium = u != null && u.isPremium();
            return ok("is_premium", premium, "days_remaining", premium ? daysLeft(u) : 0,
                    "premium_expires_at", premium ? date(u.premiumUntilMs) : null, "plan_title", premium ? u.activePlan : null);
        });
        s.route("GET", "api/user/profile", (r, m) -> getProfile(r));
        s.route("POST", "api/user/profile", (r, m) -> updateProfile(r));
        s.route("GET", "api/free-vip/tasks", (r, m) -> freeVipTasks(r));
        s.route("POST", "api/free-vip/claim", (r, m) -> claimTask(r));
        s.route("POST", "api/free-vip/apply-referral", (r, m) -> {
            User u = user(r);
            return u == null ? err(401, "برای ثبت کد معرف ابتدا وارد شوید", "login_required") : applyReferral(u, r.s("referral_code", "code"));
        });
        s.route("GET", "api/subscription/plans", (r, m) -> ok("plans", stub.data.get("plans")));
        s.route("POST", "api/access/check", (r, m) -> accessCheck(r));
        s.route("POST", "api/access/check-batch", (r, m) -> accessBatch(r));
        s.route("GET", "api/payment/settings", (r, m) -> merged(app("payment")));
        s.route("POST", "api/payment/session", (r, m) -> startSession(r));
        s.route("GET", "api/payment/session/(\\d+)", (r, m) -> {
            PaySession p = st.paymentSessions.get(Integer.parseInt(m.group(1)));
            return p == null ? err(404, "جلسه پرداخت یافت نشد", "not_found") : session(p);
        });
        s.route("POST", "api/payment/session/(\\d+)/submit", (r, m) -> submitSession(r, Integer.parseInt(m.group(1))));
        s.route("POST", "api/payment/seepal/request", (r, m) -> onlinePayment(r));
        s.route("POST", "api/notifications/register-device", (r, m) -> {
            String device = r.s("device_id");
            if (device == null) return err(400, "device_id لازم است", "invalid_request");
            st.pushDevices.put(device, r.json.size() > 0 ? r.json : o("device_id", device));
            return ok("device_id", device);
        });
        s.route("GET", "api/notifications/poll", (r, m) -> poll(r));
        s.route("POST", "api/notifications/(\\d+)/ack", (r, m) -> {
            int id = Integer.parseInt(m.group(1));
            String device = r.s("device_id", "user_identifier");
            if (notification(id) == null) return err(404, "اعلان یافت نشد", "not_found");
            if (device == null) return err(400, "device_id لازم است", "invalid_request");
            st.acks.computeIfAbsent(device, k -> new HashMap<>()).computeIfAbsent(id, k -> new LinkedHashSet<>())
                    .add(r.s("event") == null ? "clicked" : r.s("event"));
            return ok("id", id);
        });
        s.raw("GET", "api/notifications/stream", (r, m) -> { stub.sse(r); return null; });
        s.raw("GET", "media/([^/]+)/([^/]+)", (r, m) -> {
            while (st.holdMedia) Thread.sleep(10);
            Catalog.FileRef f;
            synchronized (st) {
                f = cat.file(m.group(1));
                List<String> tokens = st.streamTokens.get(m.group(1));
                if (f != null && (tokens == null || !tokens.contains(r.s("t")))) f = null;
            }
            if (f == null) stub.send(r, err(404, "فایل یافت نشد یا لینک منقضی شده است", "not_found"));
            else BackendStub.serveBytes(r, f.length(), "video/mp4", f.title().get("id").getAsInt());
            return null;
        });
        s.raw("GET", "files/app-update-(\\d+)\\.apk", (r, m) -> {
            JsonObject v = app("version");
            if (v.get("version_code").getAsInt() != Integer.parseInt(m.group(1))) stub.send(r, err(404, "نسخه یافت نشد", "not_found"));
            else BackendStub.serveBytes(r, v.get("apk_bytes").getAsLong(), "application/vnd.android.package-archive", -1);
            return null;
        });
        s.raw("GET", "img/(poster|backdrop|actor|icon)/(\\w+)\\.png", (r, m) -> {
            r.ex.getResponseHeaders().set("Content-Type", "image/png");
            BackendStub.sendBytes(r, 200, image(m.group(1), m.group(2)));
            return null;
        });
        s.raw("GET", "pay/(\\d+)", (r, m) -> {
            JsonObject pay;
            synchronized (st) { pay = st.onlinePayments.get(Integer.parseInt(m.group(1))); }
            String body = pay == null ? "<p>Unknown payment.</p>"
                    : "<h3>Stand-in payment gateway</h3><p>This test server takes no payments: payment #" + m.group(1)
                    + " stays unpaid.</p><p>این درگاه نمونه است و پرداختی انجام نمی‌شود.</p>"
                    + "<p><a href=\"movieapp://payment/result?status=failed&tracking=" + m.group(1) + "\">بازگشت به برنامه</a></p>";
            r.ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            BackendStub.sendBytes(r, pay == null ? 404 : 200,
                    ("<!doctype html><html dir=\"rtl\"><meta charset=\"utf-8\"><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return null;
        });
    }

    JsonObject merged(JsonObject cfg) {
        JsonObject j = cfg.deepCopy();
        j.addProperty("status", "success");
        return j;
    }

    JsonArray byIds(JsonArray ids) {
        List<JsonObject> ts = new ArrayList<>();
        for (JsonElement id : ids) if (cat.title(id.getAsInt()) != null) ts.add(cat.title(id.getAsInt()));
        return cat.items(ts);
    }

    /** One page of a list: items, total, page, per_page, total_pages, has_more. */
    JsonObject page(List<JsonObject> all, Req r, String sizeKey, int defaultSize) {
        int size = r.i(sizeKey, "per_page", "page_size", "limit") == null ? defaultSize : Math.max(1, r.i(sizeKey, "per_page", "page_size", "limit"));
        int page = r.i("page") == null ? 1 : Math.max(1, r.i("page"));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return ok("items", cat.items(all.subList(from, to)), "total", all.size(), "page", page, "per_page", size,
                "total_pages", (all.size() + size - 1) / size, "has_more", to < all.size());
    }

    JsonObject home() {
        int limit = st.app.get("home_list_limit").getAsInt();
        JsonArray sections = new JsonArray();
        JsonObject caps = stub.data.getAsJsonObject("capsules");
        for (JsonElement e : stub.data.getAsJsonArray("sections")) {
            JsonObject sec = e.getAsJsonObject().deepCopy();
            JsonObject query = (JsonObject) sec.remove("query");
            String type = str(sec, "section_type");
            if (type.endsWith("_chips")) {
                JsonArray list = caps.getAsJsonArray(type.equals("genres_chips") ? "genres" : "countries").deepCopy();
                for (JsonElement c : list) {
                    JsonObject co = c.getAsJsonObject();
                    co.addProperty("id", type.substring(0, 1) + "-" + str(co, "slug"));
                    if (!co.has("type")) co.addProperty("type", "genre");
                    if (!co.has("has_icon")) co.addProperty("has_icon", true);
                }
                sec.add("capsules", list);
                sec.add("more_chip", caps.get("more_chip"));
                sec.add("items", new JsonArray());
            } else {
                sec.add("items", cat.items(head(cat.find(query(query)), limit)));
            }
            sections.add(sec);
        }
        List<JsonObject> featured = cat.titles.values().stream().filter(t -> Catalog.bool(t, "featured")).collect(Collectors.toList());
        return ok("slider", byIds(st.app.getAsJsonArray("slider_ids")), "featured", cat.items(featured),
                "slider_config", app("slider_config"), "sections", sections,
                "latest_movies", cat.items(head(cat.find(query(o("type", "movie", "sort", "newest"))), limit)),
                "latest_series", cat.items(head(cat.find(query(o("type", "series", "sort", "newest"))), limit)),
                "top_rated", cat.items(head(cat.find(query(o("sort", "rating"))), limit)),
                "genres", stub.data.get("genres"), "countries", stub.data.get("countries"));
    }

    static Req query(JsonObject q) {
        Req r = new Req();
        for (var e : q.entrySet()) r.p.put(e.getKey(), e.getValue().getAsString());
        return r;
    }

    static <T> List<T> head(List<T> l, int n) { return l.subList(0, Math.min(n, l.size())); }

    JsonObject actors(Req r) {
        String q = Catalog.lower(r.s("q", "query"));
        List<JsonObject> list = new ArrayList<>();
        for (int id : cat.actors.keySet()) {
            if (q == null || cat.actors.get(id).toLowerCase().contains(q)) list.add(cat.actor(id));
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("movies_count").getAsLong()).reversed());
        int size = r.i("limit", "per_page") == null ? 24 : Math.max(1, r.i("limit", "per_page"));
        int page = r.i("page") == null ? 1 : Math.max(1, r.i("page"));
        int from = Math.min(list.size(), (page - 1) * size), to = Math.min(list.size(), from + size);
        JsonArray items = new JsonArray();
        list.subList(from, to).forEach(items::add);
        return ok("items", items, "total", list.size(), "page", page, "has_more", to < list.size());
    }

    // ---- stream ----

    Object stream(Req r) {
        String fileId = r.s("file_id");
        Catalog.FileRef f = cat.file(fileId);
        if (f == null) return err(404, "فایل یافت نشد", "not_found");
        List<String> tokens = st.streamTokens.computeIfAbsent(fileId, k -> new ArrayList<>());
        boolean fresh = "1".equals(r.s("force")) || "true".equals(r.s("force")) || tokens.isEmpty();
        if (fresh) tokens.add(Long.toString(Math.abs(stub.random.nextLong()), 36));
        String url = "{base}media/" + fileId + "/" + BackendStub.enc(f.name()) + "?t=" + tokens.get(tokens.size() - 1);
        return ok("stream_url", url, "expires_in_hours", 6.0, "cached", !fresh, "message", null);
    }

    // ---- watchlist and history ----

    Object watchlist(Req r) {
        String who = ident(r.s("user_identifier", "username"));
        List<Integer> ids = new ArrayList<>(who == null ? Set.of() : st.watchlists.getOrDefault(who, new LinkedHashSet<>()));
        java.util.Collections.reverse(ids);
        List<JsonObject> ts = ids.stream().map(cat::title).collect(Collectors.toList());
        return ok("count", ts.size(), "items", cat.items(ts));
    }

    Object toggleWatchlist(Req r) {
        String who = ident(r.s("user_identifier", "username"));
        Integer id = r.i("movie_id");
        if (who == null) return err(400, "کاربر مشخص نیست", "invalid_request");
        if (cat.title(id) == null) return err(404, "عنوان یافت نشد", "not_found");
        LinkedHashSet<Integer> set = st.watchlists.computeIfAbsent(who, k -> new LinkedHashSet<>());
        boolean added = set.add(id);
        if (!added) set.remove(id);
        return ok("action", added ? "added" : "removed", "is_bookmarked", added);
    }

    static String key(int movieId, Integer s, Integer e) { return movieId + ":" + s + ":" + e; }

    Object saveHistory(Req r) {
        String who = ident(r.s("user_identifier", "account_id"));
        JsonObject t = cat.title(r.i("movie_id", "media_id"));
        if (who == null) return err(400, "کاربر مشخص نیست", "invalid_request");
        if (t == null) return err(404, "عنوان یافت نشد", "not_found");
        Progress p = new Progress();
        p.movieId = t.get("id").getAsInt();
        p.seasonNumber = r.i("season_number");
        p.episodeNumber = r.i("episode_number");
        if (cat.isSeries(t) && (p.seasonNumber == null || p.episodeNumber == null
                || cat.episodeTitle(t, p.seasonNumber, p.episodeNumber) == null)) {
            return err(400, "فصل یا قسمت نامعتبر است", "invalid_request");
        }
        p.positionMs = Math.max(0, r.d("position_ms") == null ? 0 : r.d("position_ms").longValue());
        p.durationMs = Math.max(0, r.d("duration_ms") == null ? 0 : r.d("duration_ms").longValue());
        p.episodeTitle = r.s("episode_title");
        p.fileId = r.s("file_id");
        p.fileName = r.s("file_name");
        p.updatedAtMs = System.currentTimeMillis();
        LinkedHashMap<String, Progress> h = st.history.computeIfAbsent(who, k -> new LinkedHashMap<>());
        String k = key(p.movieId, p.seasonNumber, p.episodeNumber);
        h.remove(k);
        h.put(k, p);
        return ok("progress_percent", p.percent());
    }

    List<Progress> rows(Req r) {
        String who = ident(r.s("user_identifier", "account_id", "username"));
        List<Progress> l = new ArrayList<>(who == null ? List.of() : st.history.getOrDefault(who, new LinkedHashMap<>()).values());
        l.sort(Comparator.comparingLong((Progress p) -> p.updatedAtMs).reversed());
        return l;
    }

    JsonObject record(Progress p) {
        boolean done = p.percent() >= 95;
        return o("movie_id", p.movieId, "season_number", p.seasonNumber, "episode_number", p.episodeNumber,
                "episode_title", p.episodeTitle, "position_ms", p.positionMs, "duration_ms", p.durationMs,
                "progress_percent", p.percent(), "file_id", p.fileId, "file_name", p.fileName,
                "is_watched", done, "is_completed", done, "updated_at", date(p.updatedAtMs));
    }

    JsonArray records(Req r, Integer movieId, int limit) {
        JsonArray a = new JsonArray();
        for (Progress p : rows(r)) {
            if ((movieId == null || p.movieId == movieId) && a.size() < limit) a.add(record(p));
        }
        return a;
    }

    /** Continue watching: the latest unfinished row of each title, newest first, as MovieItems with progress. */
    Object continueWatching(Req r) {
        JsonArray items = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Progress p : rows(r)) {
            if (!seen.add(p.movieId) || p.percent() >= 95) continue;
            JsonObject it = cat.item(cat.title(p.movieId));
            JsonObject rec = record(p);
            for (String k : List.of("position_ms", "duration_ms", "progress_percent", "season_number", "episode_number", "episode_title")) {
                if (rec.has(k)) it.add(k, rec.get(k));
            }
            items.add(it);
        }
        return ok("count", items.size(), "items", items);
    }

    Object progress(Req r) {
        Integer id = r.i("movie_id"), s = r.i("season_number"), e = r.i("episode_number");
        for (Progress p : rows(r)) {
            if (id != null && p.movieId == id && (s == null && e == null || key(id, s, e).equals(key(p.movieId, p.seasonNumber, p.episodeNumber)))) {
                JsonObject j = record(p);
                j.addProperty("status", "success");
                j.addProperty("has_progress", true);
                return j;
            }
        }
        return ok("has_progress", false);
    }

    // ---- sign-in, devices and profile ----

    User user(Req r) {
        for (String k : new String[]{"phone_number", "phone", "mobile", "username", "user_identifier"}) {
            String p = phone(r.s(k));
            if (p != null) return st.users.get(p);
        }
        return null;
    }

    static int daysLeft(User u) {
        return u.isPremium() ? (int) ((u.premiumUntilMs - System.currentTimeMillis() + StubState.DAY_MS - 1) / StubState.DAY_MS) : 0;
    }

    JsonObject profile(User u) {
        boolean premium = u.isPremium();
        return o("id", u.id, "username", u.phone, "full_name", u.fullName, "age", u.age, "city", u.city, "gender", u.gender,
                "favorite_genres", u.favoriteGenres, "phone_number", u.phone, "email", u.email, "is_premium", premium,
                "days_remaining", daysLeft(u), "premium_expires_at", premium ? date(u.premiumUntilMs) : null,
                "active_plan", premium ? u.activePlan : "عضویت رایگان", "avatar_id", u.avatarId);
    }

    Object sendOtp(Req r) {
        String phone = phone(r.s("phone_number", "phone", "mobile"));
        String purpose = r.s("purpose", "context", "intent");
        if (phone == null) return err(400, "شماره همراه نامعتبر است", "invalid_phone");
        Otp otp = st.otps.computeIfAbsent(phone, k -> new Otp());
        long now = System.currentTimeMillis();
        otp.sentAtMs.removeIf(t -> t < now - 600_000);
        if (otp.sentAtMs.size() >= appInt("otp", "max_sends_per_10_min")) {
            return new Resp(429, o("status", "error", "error_code", "too_many_requests",
                    "message", "تعداد درخواست‌های پیامک بیش از حد مجاز است. لطفاً بعداً تلاش کنید.",
                    "remaining_minutes", Math.max(1, (otp.sentAtMs.get(0) + 600_000 - now) / 60_000)));
        }
        boolean exists = st.users.containsKey(phone);
        if ("login".equals(purpose) && !exists) return err(404, "حسابی با این شماره یافت نشد. لطفاً ثبت‌نام کنید.", "user_not_found");
        if ("register".equals(purpose) && exists) return err(400, "حساب کاربری با این شماره قبلاً ایجاد شده است. لطفاً وارد شوید.", "user_already_exists");
        otp.code = String.valueOf(1000 + stub.random.nextInt(9000));
        otp.purpose = purpose;
        otp.wrongAttempts = 0;
        otp.expiresAtMs = now + appInt("otp", "ttl_seconds") * 1000L;
        otp.sentAtMs.add(now);
        st.lastOtp.put(phone, otp.code);
        return ok("message", "کد تأیید ارسال شد", "demo_code", otp.code, "expires_in", appInt("otp", "ttl_seconds"));
    }

    Object verifyOtp(Req r) {
        String phone = phone(r.s("phone_number", "phone", "mobile"));
        String code = r.s("code", "otp");
        Otp otp = phone == null ? null : st.otps.get(phone);
        if (otp == null || otp.code == null || otp.expiresAtMs < System.currentTimeMillis()) {
            return err(400, "کد تأیید منقضی شده است. لطفاً دوباره درخواست کنید.", "otp_expired");
        }
        if (!otp.code.equals(code)) {
            if (++otp.wrongAttempts >= 5) otp.code = null;
            return err(400, "کد تأیید وارد شده نادرست است.", "invalid_otp");
        }
        User u = st.users.get(phone);
        boolean created = false;
        if (u == null) {
            if ("login".equals(otp.purpose)) return err(404, "حسابی با این شماره یافت نشد.", "user_not_found");
            u = st.addUser(phone, r.s("full_name"));
            created = true;
        }
        String device = r.s("device_id", "device_identifier");
        if (device == null) device = "unknown-device";
        String drop = r.s("disconnect_device_id");
        if (!u.devices.containsKey(device)) {
            if (drop != null && u.devices.remove(drop) != null) u.revokedDevices.add(drop);
            int max = st.app.get("device_limit").getAsInt();
            if (u.devices.size() >= max) {
                JsonArray list = new JsonArray();
                for (Device d : u.devices.values()) {
                    list.add(o("device_id", d.deviceId, "device_model", d.deviceModel, "last_seen", date(d.lastSeenMs)));
                }
                return o("status", "device_limit_exceeded", "message", "به حداکثر تعداد دستگاه‌های مجاز رسیده‌اید.",
                        "max_allowed", max, "active_devices", list);
            }
        }
        Device d = u.devices.computeIfAbsent(device, k -> new Device());
        d.deviceId = device;
        if (r.s("device_model") != null) d.deviceModel = r.s("device_model");
        d.lastSeenMs = System.currentTimeMillis();
        u.revokedDevices.remove(device);
        otp.code = null;
        String referral = r.s("referral_code", "referred_by_code");
        if (created && referral != null) applyReferral(u, referral);
        return ok("message", created ? "ثبت‌نام با موفقیت انجام شد" : "ورود با موفقیت انجام شد", "profile", profile(u));
    }

    Object getProfile(Req r) {
        User u = user(r);
        if (u == null) return ok("message", "کاربر یافت نشد"); // no profile: the app reads an unknown phone as free
        String device = r.s("device_id");
        if (device != null && u.revokedDevices.contains(device)) {
            return ok("session_revoked", true, "message", "نشست شما در این دستگاه به دلیل ورود با دستگاه جدید خاتمه یافت.");
        }
        if (device != null && u.devices.containsKey(device)) u.devices.get(device).lastSeenMs = System.currentTimeMillis();
        return ok("profile", profile(u));
    }

    Object updateProfile(Req r) {
        User u = user(r);
        if (u == null) return err(404, "کاربر یافت نشد", "user_not_found");
        String email = r.p.getOrDefault("email", "").trim(), age = r.p.getOrDefault("age", "").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) return err(400, "ایمیل نامعتبر است", "invalid_email");
        Integer ageValue = null;
        if (!age.isEmpty()) {
            ageValue = r.i("age");
            if (ageValue == null || ageValue < 1 || ageValue > 120) return err(400, "سن نامعتبر است", "invalid_age");
        }
        if (r.p.containsKey("full_name")) u.fullName = r.p.get("full_name").trim();
        if (r.p.containsKey("age")) u.age = ageValue;
        if (r.p.containsKey("city")) u.city = r.p.get("city").trim();
        if (r.p.containsKey("gender")) u.gender = r.p.get("gender").trim();
        if (r.p.containsKey("email")) u.email = email;
        if (r.p.containsKey("favorite_genres")) u.favoriteGenres = Catalog.list(r.p.get("favorite_genres"));
        return ok("message", "پروفایل به‌روزرسانی شد", "profile", profile(u));
    }

    // ---- free VIP and referrals ----

    List<String> missingFields(User u) {
        List<String> m = new ArrayList<>();
        if (u.fullName.isBlank()) m.add("full_name");
        if (u.age == null) m.add("age");
        if (u.gender.isBlank()) m.add("gender");
        if (u.email.isBlank()) m.add("email");
        if (u.favoriteGenres.size() != 4) m.add("favorite_genres");
        return m;
    }

    Object freeVipTasks(Req r) {
        User u = user(r);
        if (u == null) return err(401, "برای دریافت اشتراک رایگان ابتدا وارد شوید", "login_required");
        JsonObject ref = app("referral");
        JsonArray tasks = new JsonArray();
        for (JsonElement e : stub.data.getAsJsonArray("free_vip_tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("enabled", true);
            t.addProperty("is_claimed", false);
            t.addProperty("is_profile_ready", missingFields(u).isEmpty());
            t.add("missing_fields", BackendStub.GSON.toJsonTree(missingFields(u)));
            t.addProperty("can_enter_code", u.referredBy == null);
            tasks.add(t);
        }
        return ok("enabled", true, "tasks", tasks, "user_info", o("referral_code", u.referralCode,
                "has_entered_referral", u.referredBy != null, "referrals_count", u.referralsCount,
                "referrals_max", ref.get("max"), "referrals_unlimited", false,
                "referral_days_earned", 0, "total_reward_days_earned", 0));
    }

    Object claimTask(Req r) {
        User u = user(r);
        if (u == null) return err(401, "برای دریافت اشتراک رایگان ابتدا وارد شوید", "login_required");
        String key = r.s("task_key");
        JsonObject task = null;
        for (JsonElement e : stub.data.getAsJsonArray("free_vip_tasks")) {
            if (str(e.getAsJsonObject(), "key").equals(key)) task = e.getAsJsonObject();
        }
        if (task == null) return err(404, "مأموریت یافت نشد", "not_found");
        String action = str(task, "action_type");
        if ("referral".equals(action)) return err(400, "پاداش دعوت با ثبت کد شما توسط دوستانتان داده می‌شود", "not_claimable");
        if ("complete_profile".equals(action) && !missingFields(u).isEmpty()) {
            return err(400, "ابتدا پروفایل خود را کامل کنید: " + String.join("، ", missingFields(u)), "profile_incomplete");
        }
        // The stand-in can't verify a task, so it grants nothing.
        return err(403, "انجام این مأموریت تأیید نشد؛ اشتراک هدیه‌ای فعال نشد.", "not_verified");
    }

    User referrer(String code) {
        if (code == null) return null;
        for (User x : st.users.values()) if (code.trim().equalsIgnoreCase(x.referralCode)) return x;
        return null;
    }

    Object checkReferral(Req r) {
        User owner = referrer(r.s("referral_code", "code"));
        String phone = phone(r.s("phone_number"));
        if (owner == null) return o("status", "error", "valid", false, "message", "کد معرف وارد شده اشتباه یا نامعتبر است.");
        if (owner.phone.equals(phone)) return o("status", "error", "valid", false, "message", "نمی‌توانید کد معرف خود را وارد کنید.");
        int days = app("referral").get("reward_days_friend").getAsInt();
        return ok("valid", true, "message", "کد معرف معتبر است (" + days + " روز اشتراک هدیه)",
                "referrer_name", owner.fullName.isBlank() ? null : owner.fullName, "reward_days", days);
    }

    /** Records the code as used, up to max referrals; the stand-in can't verify a referral, so neither user gets days. */
    Object applyReferral(User u, String code) {
        User owner = referrer(code);
        JsonObject ref = app("referral");
        if (owner == null) return err(404, "کد معرف وارد شده اشتباه یا نامعتبر است.", "invalid_referral");
        if (owner == u) return err(400, "نمی‌توانید کد معرف خود را وارد کنید.", "own_referral");
        if (u.referredBy != null) return err(400, "شما قبلاً کد معرف ثبت کرده‌اید.", "already_referred");
        if (owner.referralsCount >= ref.get("max").getAsInt()) return err(400, "ظرفیت این کد معرف تکمیل شده است.", "referral_full");
        u.referredBy = owner.referralCode;
        owner.referralsCount++;
        return err(403, "کد معرف ثبت شد، اما پاداش دعوت تأیید نشد و اشتراک هدیه‌ای فعال نشد.", "reward_not_verified");
    }

    // ---- access check ----

    /** Content key of a request: the title for a movie, the episode for a series. */
    static String contentKey(JsonObject t, Integer s, Integer e) {
        return t.get("id").getAsInt() + ("series".equals(str(t, "type")) ? ":s" + s + "e" + e : "");
    }

    /**
     * The free rule: a user who is not premium may stream up to free_access.stream_titles distinct
     * items (a movie or an episode) and download up to download_titles; an item once used stays open.
     * recordUsage=false only checks; true also consumes.
     */
    Object accessCheck(Req r) {
        JsonObject t = cat.title(r.i("movie_id"));
        if (t == null) return new Resp(404, o("status", "error", "allowed", false, "error_code", "not_found", "message", "عنوان یافت نشد"));
        String action = "download".equals(r.s("action")) ? "download" : "stream";
        String key = contentKey(t, r.i("season_number"), r.i("episode_number"));
        User u = user(r);
        if (u != null && u.isPremium()) return ok("allowed", true, "is_premium", true, "mode", "premium", "content_key", key);
        String who = u != null ? u.phone : ident(r.s("device_id", "device_identifier", "username"));
        if (who == null) return err(400, "کاربر مشخص نیست", "invalid_request");
        Set<String> used = st.freeUsage.computeIfAbsent(who, k -> new HashMap<>()).computeIfAbsent(action, k -> new LinkedHashSet<>());
        int limit = app("free_access").get(action + "_titles").getAsInt();
        boolean allowed = used.contains(key) || used.size() < limit;
        if (allowed && !"false".equals(r.s("record_usage", "consume"))) used.add(key);
        if (!allowed) {
            return ok("allowed", false, "is_premium", false, "mode", "free", "content_key", key, "reason", "free_limit_reached",
                    "error_code", "free_limit_reached", "message", "سهمیه رایگان شما تمام شده است. برای ادامه اشتراک ویژه تهیه کنید.");
        }
        return ok("allowed", true, "is_premium", false, "mode", "free", "content_key", key,
                "message", "باقی‌مانده رایگان: " + (limit - used.size()));
    }

    Object accessBatch(Req r) {
        JsonObject t = cat.title(r.i("movie_id"));
        JsonArray items = r.json.has("items") ? r.json.getAsJsonArray("items") : new JsonArray();
        if (t == null) return err(404, "عنوان یافت نشد", "not_found");
        User u = user(r);
        if (u != null && u.isPremium()) return ok("allowed_items", items, "denied_count", 0, "mode", "premium");
        String who = u != null ? u.phone : ident(r.s("device_id", "device_identifier", "username"));
        if (who == null) return err(400, "کاربر مشخص نیست", "invalid_request");
        String action = "stream".equals(r.s("action")) ? "stream" : "download";
        Set<String> used = st.freeUsage.computeIfAbsent(who, k -> new HashMap<>()).computeIfAbsent(action, k -> new LinkedHashSet<>());
        int limit = app("free_access").get(action + "_titles").getAsInt();
        JsonArray allowed = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            Integer s = it.has("season_number") ? it.get("season_number").getAsInt() : null;
            Integer ep = it.has("episode_number") ? it.get("episode_number").getAsInt() : null;
            String key = contentKey(t, s, ep);
            if (used.contains(key) || used.size() < limit) {
                used.add(key);
                allowed.add(it);
            }
        }
        return ok("allowed_items", allowed, "denied_count", items.size() - allowed.size(), "mode", "free");
    }

    // ---- billing: every payment stays unpaid ----

    JsonObject plan(Integer id) {
        for (JsonElement p : stub.data.getAsJsonArray("plans")) if (id != null && p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    /** Online payment: the free plan is not activated; a paid plan gets a gateway page that never completes. */
    Object onlinePayment(Req r) {
        JsonObject plan = plan(r.i("plan_id"));
        if (plan == null) return err(404, "طرح اشتراک یافت نشد", "not_found");
        User u = user(r);
        int price = plan.get("final_price").getAsInt();
        if (price <= 0) {
            if (u == null) return err(401, "برای فعال‌سازی ابتدا وارد شوید", "login_required");
            return o("status", "error", "message", "طرح " + str(plan, "title") + " تأیید نشد و اشتراکی فعال نشد.");
        }
        JsonObject pay = app("payment");
        int id = ++st.nextId;
        st.onlinePayments.put(id, o("id", id, "plan_id", plan.get("id"), "user_identifier", r.s("user_identifier", "username"),
                "phone_number", u == null ? null : u.phone, "amount_tomans", price, "status", "pending", "created_at", date(System.currentTimeMillis())));
        return ok("gateway", "seepal", "payment_url", "{base}pay/" + id, "online_open_mode", pay.get("online_open_mode"),
                "payment_number", String.valueOf(id), "transaction_id", id, "amount_tomans", price, "amount_rials", price * 10L,
                "plan_title", str(plan, "title"), "is_sandbox", pay.get("seepal_sandbox"), "free_activated", false,
                "safety_net_enabled", pay.get("safety_net_enabled"), "safety_net_title", pay.get("safety_net_title"),
                "safety_net_desc", pay.get("safety_net_desc"), "safety_net_btn_text", pay.get("safety_net_btn_text"));
    }

    Object startSession(Req r) {
        JsonObject plan = plan(r.i("plan_id"));
        if (plan == null) return err(404, "طرح اشتراک یافت نشد", "not_found");
        if (plan.get("final_price").getAsInt() <= 0) return err(400, "طرح رایگان پرداخت ندارد", "invalid_request");
        PaySession p = new PaySession();
        p.id = ++st.nextId;
        p.planId = plan.get("id").getAsInt();
        p.userIdentifier = r.s("user_identifier");
        p.phone = phone(r.s("phone_number", "mobile_number"));
        p.baseAmount = plan.get("final_price").getAsLong() * 10;
        p.paymentIdentifier = 101 + stub.random.nextInt(899);
        p.uniqueAmount = p.baseAmount / 1000 * 1000 + p.paymentIdentifier;
        p.expiresAtMs = System.currentTimeMillis() + appInt("payment", "expiry_minutes") * 60_000L;
        st.paymentSessions.put(p.id, p);
        return session(p);
    }

    JsonObject session(PaySession p) {
        JsonObject pay = app("payment"), plan = plan(p.planId);
        long left = Math.max(0, (p.expiresAtMs - System.currentTimeMillis()) / 1000);
        if (left == 0 && p.status.equals("awaiting_payment")) p.status = "expired";
        return ok("session_id", p.id, "plan_id", p.planId, "plan_title", str(plan, "title"),
                "base_amount", p.baseAmount, "unique_amount", p.uniqueAmount, "payment_identifier", p.paymentIdentifier,
                "currency", "ریال", "card_number", pay.get("card_number"), "card_holder", pay.get("card_holder"),
                "bank_name", pay.get("bank_name"), "duration_minutes", pay.get("expiry_minutes"), "remaining_seconds", left, "expires_in_seconds", left,
                "expires_at_epoch", p.expiresAtMs / 1000, "instructions", pay.get("instructions"), "approval_mode", pay.get("approval_mode"),
                "final_price", plan.get("final_price"), "payment_status", p.status);
    }

    Object submitSession(Req r, int id) {
        PaySession p = st.paymentSessions.get(id);
        if (p == null) return err(404, "جلسه پرداخت یافت نشد", "not_found");
        String last4 = r.s("card_last4");
        if (last4 == null || !last4.matches("\\d{4}")) return err(400, "چهار رقم آخر کارت نامعتبر است", "invalid_card");
        if (p.expiresAtMs < System.currentTimeMillis() && p.status.equals("awaiting_payment")) {
            p.status = "expired";
            return err(400, "زمان واریز به پایان رسیده است", "session_expired");
        }
        p.cardLast4 = last4;
        p.trackingCode = r.s("tracking_code");
        p.status = "pending_review";
        return ok("session_id", p.id, "payment_status", p.status, "status_label", "در انتظار بررسی", "is_provisionally_approved", false,
                "plan_title", str(plan(p.planId), "title"), "message", "اطلاعات پرداخت ثبت شد و پس از بررسی واریز، اشتراک فعال می‌شود.");
    }

    // ---- notifications ----

    JsonObject notification(int id) {
        for (JsonObject n : st.notifications) if (n.get("id").getAsInt() == id) return n;
        return null;
    }

    /** Active, not expired, and meant for this caller (all, premium, free, or target_user). */
    boolean visible(JsonObject n, String who) {
        if (n.has("is_active") && !n.get("is_active").getAsBoolean()) return false;
        String exp = str(n, "expires_at");
        if (exp != null && exp.compareTo(date(System.currentTimeMillis())) < 0) return false;
        String target = str(n, "target_user");
        if (target != null) return target.equals(who) || target.equals(phone(who));
        User u = who == null ? null : st.users.get(phone(who));
        String aud = str(n, "target_audience");
        if ("premium".equals(aud)) return u != null && u.isPremium();
        if ("free".equals(aud)) return u == null || !u.isPremium();
        return true;
    }

    Object poll(Req r) {
        String device = r.s("device_id");
        String who = ident(r.s("phone_number", "user_identifier", "device_id"));
        User u = who == null ? null : st.users.get(phone(who));
        if (u != null && device != null && u.revokedDevices.contains(device)) {
            return ok("device_id", device, "session_revoked", true, "revoked_message", "نشست شما به دلیل ورود با دستگاه جدید خاتمه یافت.");
        }
        Map<Integer, Set<String>> acks = st.acks.getOrDefault(device, Map.of());
        JsonArray all = new JsonArray(), pending = new JsonArray();
        int unread = 0;
        List<JsonObject> list = new ArrayList<>(st.notifications);
        list.sort(Comparator.comparingInt((JsonObject n) -> n.get("id").getAsInt()).reversed());
        for (JsonObject n : list) {
            if (!visible(n, who)) continue;
            Set<String> ev = acks.getOrDefault(n.get("id").getAsInt(), Set.of());
            JsonObject item = n.deepCopy();
            item.remove("target_user");
            item.addProperty("is_active", true);
            item.addProperty("is_delivered", ev.contains("delivered"));
            item.addProperty("is_clicked", ev.contains("clicked"));
            item.addProperty("is_read", ev.contains("clicked"));
            all.add(item);
            if (!ev.contains("clicked")) unread++;
            boolean tray = !item.has("show_in_notification_tray") || item.get("show_in_notification_tray").getAsBoolean();
            if (tray && !ev.contains("delivered") && !ev.contains("clicked")) pending.add(item);
        }
        return ok("device_id", device, "unread_count", unread, "pending", pending, "notifications", all, "session_revoked", false);
    }

    // ---- placeholder art ----

    byte[] image(String kind, String id) throws java.io.IOException {
        int rgb = 0x4A5B78;
        JsonObject t = kind.matches("poster|backdrop") && id.matches("\\d+") ? cat.title(Integer.parseInt(id)) : null;
        if (t != null) rgb = Integer.parseInt(str(t, "color").substring(1), 16);
        else if (kind.equals("actor")) rgb = ACTOR_COLORS[Math.floorMod(id.hashCode(), ACTOR_COLORS.length)];
        if (kind.equals("backdrop")) rgb = ((rgb >> 17 & 0x7F) << 16) | ((rgb >> 9 & 0x7F) << 8) | (rgb >> 1 & 0x7F);
        int w = kind.equals("backdrop") ? 160 : kind.equals("poster") ? 60 : 48, h = kind.equals("poster") ? 90 : kind.equals("backdrop") ? 90 : 48;
        synchronized (pngs) {
            byte[] png = pngs.get(kind + rgb);
            if (png == null) pngs.put(kind + rgb, png = BackendStub.png(w, h, rgb));
            return png;
        }
    }
}

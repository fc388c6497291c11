// Part of the backend stand-in (stubs/): a small replacement for the app's server, not the real one.
package com.ralnemex.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the stand-in server remembers while it runs. Plain public fields, so tests can read
 * and set them; the server handles each request while holding this object's lock, so a test that
 * changes several fields at once should do it inside {@code synchronized (state) { ... }}.
 * Phones are stored in the national form 09xxxxxxxxx; other identities (guest device ids) as sent.
 */
public class StubState {
    public static final long DAY_MS = 86_400_000L;

    public static class Device {
        public String deviceId, deviceModel;
        public long lastSeenMs;
    }

    public static class User {
        public int id;
        public String phone, fullName = "", city = "", gender = "", email = "", avatarId = "avatar_1";
        public Integer age;
        public List<String> favoriteGenres = new ArrayList<>();
        /** Premium while this is in the future. No route moves it; only a test's own code sets it. */
        public long premiumUntilMs;
        public String activePlan;
        public String referralCode, referredBy;
        public int referralsCount;
        /** Signed-in devices, oldest first; at most the data's device_limit. */
        public final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
        /** Devices signed out by a newer sign-in; their next profile or poll call reports session_revoked. */
        public final Set<String> revokedDevices = new HashSet<>();

        public boolean isPremium() { return premiumUntilMs > System.currentTimeMillis(); }
    }

    public static class Otp {
        public String code, purpose;
        public long expiresAtMs;
        public int wrongAttempts;
        public final List<Long> sentAtMs = new ArrayList<>();
    }

    public static class Progress {
        public int movieId;
        public Integer seasonNumber, episodeNumber;
        public long positionMs, durationMs, updatedAtMs;
        public String episodeTitle, fileId, fileName;

        public int percent() { return durationMs <= 0 ? 0 : (int) Math.min(100, positionMs * 100 / durationMs); }
    }

    /** A card-to-card session: it stays "awaiting_payment" or "pending_review" and never completes. */
    public static class PaySession {
        public int id, planId;
        public String userIdentifier, phone, status = "awaiting_payment", cardLast4, trackingCode;
        public long baseAmount, uniqueAmount, expiresAtMs;
        public int paymentIdentifier;
    }

    /** The data file's "app" object (announcement, version, payment, limits...); tests may edit it. */
    public JsonObject app;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Otp> otps = new HashMap<>();
    /** The last code that send-otp made for each phone (also returned as demo_code). */
    public final Map<String, String> lastOtp = new HashMap<>();
    /** Identity (phone or guest device id) to bookmarked title ids, in the order added. */
    public final Map<String, LinkedHashSet<Integer>> watchlists = new HashMap<>();
    /** Identity to progress rows keyed "movieId:season:episode". */
    public final Map<String, LinkedHashMap<String, Progress>> history = new HashMap<>();
    /** Notifications in PushNotificationItem's JSON form; a "target_user" key limits one to a phone or identity. */
    public final List<JsonObject> notifications = new ArrayList<>();
    /** Device id to notification id to ack events ("delivered", "clicked"). */
    public final Map<String, Map<Integer, Set<String>>> acks = new HashMap<>();
    public final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    public final Map<Integer, PaySession> paymentSessions = new LinkedHashMap<>();
    /** Online payment requests (JSON with plan_id, user_identifier, amount, status "pending"); none ever completes. */
    public final Map<Integer, JsonObject> onlinePayments = new LinkedHashMap<>();
    /** Identity to action ("stream", "download") to the content keys a non-premium user has used. */
    public final Map<String, Map<String, Set<String>>> freeUsage = new HashMap<>();
    /** Stream tokens handed out per file id; the media route serves only these. */
    public final Map<String, List<String>> streamTokens = new HashMap<>();
    /** Test knob: while true, media files wait before they are served (downloads stay in flight, as on a slow network). */
    public volatile boolean holdMedia;
    /** One queue per open notification stream. */
    public final List<BlockingQueue<Integer>> sseListeners = new CopyOnWriteArrayList<>();
    int nextId = 1000;

    public synchronized User user(String phone) { return users.get(BackendStub.phone(phone)); }

    /** Test helper: a registered user, as sign-up would leave it. */
    public synchronized User addUser(String phone, String fullName) {
        String p = BackendStub.phone(phone);
        if (p == null) throw new IllegalArgumentException("not a phone: " + phone);
        User u = users.get(p);
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.phone = p;
            u.referralCode = "RX" + (1000 + u.id);
            users.put(p, u);
        }
        if (fullName != null) u.fullName = fullName;
        return u;
    }

    /** Test helper: publishes a notification to everyone (or to target_user when set) and wakes SSE listeners. */
    public synchronized JsonObject addNotification(String title, String message, boolean modal) {
        JsonObject n = new JsonObject();
        n.addProperty("id", ++nextId);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("notification_type", "announcement");
        n.addProperty("target_audience", "all");
        n.addProperty("action_type", "none");
        n.addProperty("show_in_app_modal", modal);
        n.addProperty("show_in_notification_tray", true);
        n.addProperty("is_active", true);
        // The app reads sent_at as ISO-8601 in UTC.
        n.addProperty("sent_at", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString().replace("Z", ""));
        return publish(n);
    }

    /** Adds a notification built by the caller (it needs at least id, title and message). */
    public synchronized JsonObject publish(JsonObject n) {
        notifications.add(n);
        int id = n.get("id").getAsInt();
        for (BlockingQueue<Integer> q : sseListeners) q.offer(id);
        return n;
    }
}

// Part of the backend stand-in (stubs/): a small replacement for the app's server, not the real one.
package com.ralnemex.stubs;

import static com.ralnemex.stubs.BackendStub.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The titles of the data file, in the JSON shapes of MovieItem and MovieDetails, with search and files. */
class Catalog {
    static final Map<String, String> TRACK_LABELS = Map.of("dubbed", "دوبله فارسی", "subtitled", "زیرنویس فارسی", "original", "زبان اصلی");
    static final Pattern FILE_ID = Pattern.compile("f(\\d+)(?:-s(\\d+)e(\\d+))?-(dubbed|subtitled|original)-(\\w+)");

    final JsonObject data;
    final StubState state;
    final Map<Integer, JsonObject> titles = new LinkedHashMap<>();
    final Map<Integer, String> actors = new LinkedHashMap<>();

    Catalog(JsonObject data, StubState state) {
        this.data = data;
        this.state = state;
        for (JsonElement t : data.getAsJsonArray("titles")) titles.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
        for (JsonElement a : data.getAsJsonArray("actors")) actors.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject().get("name").getAsString());
    }

    JsonObject title(Integer id) { return id == null ? null : titles.get(id); }

    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null; }

    static String nz(String s) { return s == null ? "" : s; }

    static boolean bool(JsonObject j, String k) { return j.has(k) && j.get(k).getAsBoolean(); }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    boolean isSeries(JsonObject t) { return "series".equals(str(t, "type")); }

    List<String> tracks(JsonObject t) {
        List<String> l = new ArrayList<>();
        if (bool(t, "dubbed")) l.add("dubbed");
        if (bool(t, "subtitled")) l.add("subtitled");
        if (l.isEmpty()) l.add("original");
        return l;
    }

    List<String> resolutions(JsonObject t) {
        return strings(t.has("resolutions") ? t.getAsJsonArray("resolutions") : state.app.getAsJsonArray("default_resolutions"));
    }

    List<String> castNames(JsonObject t) {
        return strings(t.getAsJsonArray("cast")).stream().map(id -> actors.get(Integer.parseInt(id))).collect(Collectors.toList());
    }

    JsonArray seasons(JsonObject t) { return t.has("seasons") ? t.getAsJsonArray("seasons") : new JsonArray(); }

    String episodeTitle(JsonObject t, int s, int e) {
        JsonArray ss = seasons(t);
        if (s < 1 || s > ss.size()) return null;
        JsonArray eps = ss.get(s - 1).getAsJsonArray();
        return e < 1 || e > eps.size() ? null : eps.get(e - 1).getAsString();
    }

    long bytes(String resolution) {
        JsonObject fb = state.app.getAsJsonObject("file_bytes");
        return fb.has(resolution) ? fb.get(resolution).getAsLong() : 65536;
    }

    static String size(long b) { return b >= 1 << 20 ? String.format(Locale.US, "%.1f MB", b / 1048576.0) : (b / 1024) + " KB"; }

    /** MovieItem JSON. Art URLs point at the stub's own image route. */
    JsonObject item(JsonObject t) {
        int id = t.get("id").getAsInt();
        List<String> res = resolutions(t);
        String top = res.get(res.size() - 1);
        List<String> cast = castNames(t);
        return o("id", id, "source_id", id, "title", str(t, "title"),
                "original_title", t.has("original_title") ? str(t, "original_title") : str(t, "title"),
                "poster_url", "{base}img/poster/" + id + ".png", "backdrop_url", "{base}img/backdrop/" + id + ".png",
                "year", t.get("year"), "imdb_rating", t.get("rating"), "media_type", str(t, "type"), "is_series", isSeries(t),
                "is_featured", bool(t, "featured"), "genres", t.get("genres"), "lead_actor", cast.isEmpty() ? null : cast.get(0),
                "duration", str(t, "duration"), "age_rating", str(t, "age"), "quality_badge", top.equals("2160p") ? "4K" : top,
                "country", str(t, "country"), "series_status", str(t, "series_status"), "is_dubbed", bool(t, "dubbed"),
                "is_subtitled", bool(t, "subtitled"), "plot", str(t, "plot"), "director", str(t, "director"),
                "views_count", t.get("views"), "play_count", t.get("views").getAsInt() / 3, "share_url", "{base}movie/" + id);
    }

    JsonArray items(List<JsonObject> ts) {
        JsonArray a = new JsonArray();
        for (JsonObject t : ts) a.add(item(t));
        return a;
    }

    JsonArray qualities(JsonObject t, Integer season, Integer episode, String track) {
        JsonArray a = new JsonArray();
        List<String> res = resolutions(t);
        int id = t.get("id").getAsInt();
        String ep = season == null ? "" : "-s" + season + "e" + episode;
        String slug = str(t, "title").replaceAll("[^A-Za-z0-9]+", "_");
        String epName = season == null ? "" : String.format(Locale.US, "_S%02dE%02d", season, episode);
        for (int i = 0; i < res.size(); i++) {
            String r = res.get(i);
            a.add(o("number", i + 1, "resolution", r, "name", r + " " + TRACK_LABELS.get(track), "size", size(bytes(r)),
                    "file_id", "f" + id + ep + "-" + track + "-" + r, "file_name", slug + epName + "_" + track + "_" + r + ".mp4"));
        }
        return a;
    }

    /** MovieDetails JSON: the item plus cast, qualities per audio track, and seasons with episodes. */
    JsonObject details(JsonObject t) {
        JsonObject d = item(t);
        JsonArray actorsData = new JsonArray();
        for (String aid : strings(t.getAsJsonArray("cast"))) {
            int a = Integer.parseInt(aid);
            actorsData.add(actor(a));
        }
        d.add("cast", BackendStub.GSON.toJsonTree(castNames(t)));
        d.add("actors_data", actorsData);
        if (isSeries(t)) {
            JsonArray seasons = new JsonArray();
            JsonArray ss = seasons(t);
            for (int s = 1; s <= ss.size(); s++) {
                JsonArray audio = new JsonArray();
                for (String tr : tracks(t)) {
                    JsonArray eps = new JsonArray();
                    JsonArray names = ss.get(s - 1).getAsJsonArray();
                    for (int e = 1; e <= names.size(); e++) {
                        eps.add(o("number", e, "title", names.get(e - 1).getAsString(), "qualities", qualities(t, s, e, tr),
                                "episode_span", 1, "is_special", false));
                    }
                    audio.add(o("type", tr, "label", TRACK_LABELS.get(tr), "episodes", eps));
                }
                seasons.add(o("season_number", s, "title", "فصل " + s, "audio_tracks", audio));
            }
            d.add("structured_series", seasons);
        } else {
            JsonArray audio = new JsonArray();
            for (String tr : tracks(t)) audio.add(o("type", tr, "label", TRACK_LABELS.get(tr), "qualities", qualities(t, null, null, tr)));
            d.add("structured_movie", audio);
            d.add("movie_qualities", audio.get(0).getAsJsonObject().get("qualities"));
        }
        return d;
    }

    JsonObject actor(int id) {
        long count = titles.values().stream().filter(t -> strings(t.getAsJsonArray("cast")).contains(String.valueOf(id))).count();
        return o("id", id, "name", actors.get(id), "avatar_url", "{base}img/actor/" + id + ".png", "movies_count", count);
    }

    /** A stream or download file named by file_id: its title, name and byte length, or null when it names nothing. */
    record FileRef(JsonObject title, String name, long length) {}

    FileRef file(String fileId) {
        Matcher m = fileId == null ? null : FILE_ID.matcher(fileId);
        if (m == null || !m.matches()) return null;
        JsonObject t = title(Integer.parseInt(m.group(1)));
        if (t == null || !tracks(t).contains(m.group(4)) || !resolutions(t).contains(m.group(5))) return null;
        Integer s = m.group(2) == null ? null : Integer.parseInt(m.group(2));
        Integer e = m.group(3) == null ? null : Integer.parseInt(m.group(3));
        if (isSeries(t) != (s != null) || (s != null && episodeTitle(t, s, e) == null)) return null;
        for (JsonElement q : qualities(t, s, e, m.group(4))) {
            JsonObject qo = q.getAsJsonObject();
            if (qo.get("file_id").getAsString().equals(fileId)) return new FileRef(t, str(qo, "file_name"), bytes(m.group(5)));
        }
        return null;
    }

    /**
     * Filters and sorts the titles. Keys as MovieApiService sends them: q, actor, actor_id, director,
     * type, genre and country (comma lists, any may match), is_dubbed, is_subtitled, year, year_from,
     * year_to, min_rating, max_rating, quality, min_votes, sort_by or sort (newest, rating, popular, oldest).
     */
    List<JsonObject> find(BackendStub.Req r) {
        String q = lower(r.s("q", "query"));
        String actor = lower(r.s("actor"));
        Integer actorId = r.i("actor_id");
        String director = lower(r.s("director"));
        String type = r.s("type", "media_type");
        List<String> genres = list(r.s("genre", "genres"));
        List<String> countries = list(r.s("country", "countries"));
        String dub = r.s("is_dubbed", "dubbed"), sub = r.s("is_subtitled", "subtitled"), quality = r.s("quality");
        Integer year = r.i("year"), from = r.i("year_from"), to = r.i("year_to"), minVotes = r.i("min_votes");
        Double minR = r.d("min_rating"), maxR = r.d("max_rating");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : titles.values()) {
            List<String> tg = strings(t.getAsJsonArray("genres"));
            List<String> cast = castNames(t);
            String all = lower(String.join(" ", nz(str(t, "title")), nz(str(t, "original_title")), nz(str(t, "director")), String.join(" ", cast), nz(str(t, "plot"))));
            int y = t.get("year").getAsInt();
            double rating = t.get("rating").getAsDouble();
            if (q != null && !all.contains(q)) continue;
            if (actor != null && cast.stream().noneMatch(c -> lower(c).contains(actor))) continue;
            if (actorId != null && !strings(t.getAsJsonArray("cast")).contains(String.valueOf(actorId))) continue;
            if (director != null && !lower(str(t, "director")).contains(director)) continue;
            if (type != null && !type.equals("all")) {
                boolean anime = tg.contains("انیمه") || tg.contains("انیمیشن");
                if (type.equals("anime") ? !anime : !type.equals(str(t, "type"))) continue;
            }
            if (!genres.isEmpty() && genres.stream().noneMatch(tg::contains)) continue;
            if (!countries.isEmpty() && !countries.contains(str(t, "country"))) continue;
            if ("true".equals(dub) && !bool(t, "dubbed")) continue;
            if ("true".equals(sub) && !bool(t, "subtitled")) continue;
            if (year != null && y != year) continue;
            if ((from != null && y < from) || (to != null && y > to)) continue;
            if ((minR != null && rating < minR) || (maxR != null && rating > maxR)) continue;
            if (quality != null && resolutions(t).stream().noneMatch(x -> x.equalsIgnoreCase(quality) || x.startsWith(quality))) continue;
            if (minVotes != null && t.get("views").getAsInt() < minVotes) continue;
            out.add(t);
        }
        String sort = r.s("sort_by", "sort", "sort_order");
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject t) -> str(t, "added")).thenComparing(t -> t.get("id").getAsInt());
        Comparator<JsonObject> c = switch (sort == null ? "newest" : sort) {
            case "rating", "top_rated", "imdb" -> Comparator.comparingDouble((JsonObject t) -> t.get("rating").getAsDouble()).reversed();
            case "popular", "views", "most_viewed" -> Comparator.comparingInt((JsonObject t) -> t.get("views").getAsInt()).reversed();
            case "oldest" -> newest;
            case "year" -> Comparator.comparingInt((JsonObject t) -> t.get("year").getAsInt()).reversed();
            default -> newest.reversed();
        };
        out.sort(c);
        return out;
    }

    static String lower(String s) { return s == null || s.isBlank() ? null : s.trim().toLowerCase(Locale.ROOT); }

    static List<String> list(String s) {
        if (s == null) return List.of();
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty() && !x.equals("all")).collect(Collectors.toList());
    }
}

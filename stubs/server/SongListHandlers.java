/*
 * Registers the song search, category and singer routes; the search, singer list and per-category
 * or per-singer pages run through SongHandlers.hotSongs and so come most played first, while the
 * category list follows the order of the songs table.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.BackendServer.ok;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.s;

/**
 * The song lists of the song chooser (the app's SongListNet): search by song or singer name, the
 * song categories (each seed song's "category") and the singers, each with their songs as
 * HotSong rows, most played first.
 */
final class SongListHandlers {

    static void register(BackendServer server) {
        Store d = server.store;

        server.route("pro/searchSong.do", q -> {
            String key = q.s("key").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            if (!key.isEmpty()) {
                for (JsonObject song : SongHandlers.hotSongs(d)) {
                    if (s(song, "name").toLowerCase(Locale.ROOT).contains(key)
                            || s(song, "singerName").toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(song);
                    }
                }
            }
            return ok(page(found, q));
        });

        server.route("pro/songTypes.do", q -> {
            Map<String, JsonObject> types = new LinkedHashMap<>();
            for (JsonObject song : d.table("songs")) {
                String name = s(song, "category");
                if (name.isEmpty()) {
                    continue;
                }
                JsonObject type = types.get(name);
                if (type == null) {
                    type = obj("typeName", name, "num", 0, "imgAlbumUrl", s(song, "imgAlbumUrl"));
                    types.put(name, type);
                }
                type.addProperty("num", type.get("num").getAsInt() + 1);
            }
            return ok(new ArrayList<>(types.values()));
        });
        server.route("pro/typeSongs.do", q -> ok(page(songsWhere(d, "category", q.s("typeName")), q)));

        server.route("pro/singerList.do", q -> {
            Map<String, JsonObject> singers = new LinkedHashMap<>();
            for (JsonObject song : SongHandlers.hotSongs(d)) {
                String name = s(song, "singerName");
                JsonObject singer = singers.get(name);
                if (singer == null) {
                    singer = obj("singerName", name, "imgHead", s(song, "imgHead"), "num", 0);
                    singers.put(name, singer);
                }
                singer.addProperty("num", singer.get("num").getAsInt() + 1);
            }
            return ok(new ArrayList<>(singers.values()));
        });
        server.route("pro/singerSongs.do", q -> ok(page(songsWhere(d, "singerName", q.s("singerName")), q)));
    }

    private static List<JsonObject> songsWhere(Store d, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject song : SongHandlers.hotSongs(d)) {
            if (!value.isEmpty() && value.equals(s(song, key))) {
                out.add(song);
            }
        }
        return out;
    }

    private SongListHandlers() {
    }
}

package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.Store.n;
import static server.Store.page;
import static server.Store.s;

/**
 * Songs (SongUrl, HomeSingNet): a song's files (original, accompaniment, LRC and KRC lyrics, all
 * served from the seed folder) and the song lists.
 */
final class SongHandlers {

    /** Songs as HotSong rows, most played first. */
    static List<JsonObject> hotSongs(Store d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject song : d.table("songs")) {
            out.add(song.deepCopy());
        }
        out.sort(Comparator.comparing((JsonObject r) -> n(r, "num")).reversed());
        return out;
    }

    static void register(BackendServer server) {
        Store d = server.store;

        // mode "n" is listening, which counts a play; quality picks nothing here (one file per song).
        BackendServer.Handler songUrl = q -> {
            JsonObject song = d.byId("songs", q.s("songId"));
            if (song == null) {
                return fail("歌曲不存在");
            }
            if ("n".equals(q.s("mode"))) {
                song.addProperty("num", n(song, "num") + 1);
            }
            return ok(song);
        };
        server.route("pro/songUrlMp3.do", songUrl);
        server.route("pro/songUrl.do", songUrl);

        server.route("pro/hotRecommend.do", q -> {
            List<JsonObject> hot = hotSongs(d);
            int size = d.config.get("recommendSize").getAsInt();
            JsonObject data = new JsonObject();
            data.add("results", BackendServer.GSON.toJsonTree(hot.subList(0, Math.min(size, hot.size()))));
            return ok(data);
        });
        server.route("pro/homeSing.do", q -> {
            List<JsonObject> picked = new ArrayList<>();
            for (JsonObject song : hotSongs(d)) {
                if (song.has("recommend") && song.get("recommend").getAsBoolean()) {
                    picked.add(song);
                }
            }
            return ok(picked);
        });
        server.route("pro/hotSong.do", q -> ok(page(hotSongs(d), q)));
    }

    private SongHandlers() {
    }
}

// Stand-in for the app's REST server (not the real server): the tracker's voice clips (TrackApi's
// pawfit audio calls and NeoTrackerApi's savepawfitaudio), kept per tracker in the in-memory state
// of LocalServer, and the user's quota of clips left; the pet's spoken ID prompt (transferaudio,
// generateaudio).
package localserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AudioRoutes {

    /** how many clips one user may keep over all their trackers */
    static final int CLIPS_PER_USER = 10;

    private AudioRoutes() {
    }

    static void register(LocalServer s) {
        // a pet with no tracker yet (tracker 0) has no clips
        s.on("listpawfitaudio", c -> c.num("tracker") == 0 ? List.of() : clips(s, AppRoutes.trackerById(s, c)));
        s.on("getidaudioquota", c -> {
            int used = 0;
            for (Map<String, Object> t : s.table("tracker").values()) {
                if (AppRoutes.ownedBy(t, c.uid)) used += clips(s, t).size();
            }
            return LocalServer.rec("quoto", Math.max(0, CLIPS_PER_USER - used));
        });
        // a clip uploaded to the storage, sent to the tracker in its slot (id); the P3 trackers' form is savepawfitaudio
        s.on("transferpawfitaudio savepawfitaudio", c -> {
            Map<String, Object> t = AppRoutes.trackerById(s, c);
            long id = c.num("id");
            deleteClip(s, t, id);
            clips(s, t).add(LocalServer.rec("tid", t.get("tid"), "id", id, "name", c.need("name"), "millis", c.num("millis"),
                    "path", c.need("path")));
            return LocalServer.rec("id", id, "url", c.need("path"));
        });
        s.on("deletepawfitaudio", c -> deleteClip(s, AppRoutes.trackerById(s, c), c.num("id")) ? null : failNoClip());
        // the pet's spoken ID prompt sent to the tracker (press for ID), in the language asked
        s.on("transferaudio", c -> {
            long time = System.currentTimeMillis();
            AppRoutes.trackerById(s, c).put("idAudio", LocalServer.rec("pet", c.need("pet"), "lang", c.str("lang"), "time", time));
            return LocalServer.rec("time", time);
        });
        // the pet's spoken prompt made as a file in the storage (no speech synthesis here: the file
        // is empty, as the recorder stand-in's clips are), for the app to send to a P3 tracker
        s.on("generateaudio", c -> {
            Map<String, Object> pet = s.row("pet", c.num("pet"));
            if (!AppRoutes.ownedBy(pet, c.uid)) throw new LocalServer.Fail(LocalServer.CODE_FAIL, "not your pet");
            String key = "audio/prompt-" + pet.get("pid") + ".mp3";
            try {
                Files.createDirectories(s.storage.resolve("audio"));
                Files.write(s.storage.resolve(key), new byte[0]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return LocalServer.rec("url", "http://127.0.0.1:" + s.port() + "/" + StorageRoutes.BUCKET + "/" + key);
        });
    }

    private static boolean deleteClip(LocalServer s, Map<String, Object> tracker, long id) {
        return clips(s, tracker).removeIf(a -> String.valueOf(id).equals(String.valueOf(((Map<?, ?>) a).get("id"))));
    }

    private static Object failNoClip() {
        throw new LocalServer.Fail(LocalServer.CODE_FAIL, "no such clip");
    }

    /** The clips kept for a tracker (AudioData: tid, id, name, millis, path). */
    static List<Object> clips(LocalServer s, Map<String, Object> tracker) {
        return s.series.computeIfAbsent("audio/" + tracker.get("tid"), k -> new ArrayList<>());
    }
}

// Stand-in for the app's REST server (not the real server): the tracker's voice clips (TrackApi's
// pawfit audio calls), kept per tracker in the in-memory state of LocalServer, and the user's
// quota of clips left.
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AudioRoutes {

    /** how many clips one user may keep over all their trackers */
    static final int CLIPS_PER_USER = 10;

    private AudioRoutes() {
    }

    static void register(LocalServer s) {
        s.on("listpawfitaudio", c -> clips(s, AppRoutes.trackerById(s, c)));
        s.on("getidaudioquota", c -> {
            int used = 0;
            for (Map<String, Object> t : s.table("tracker").values()) {
                if (AppRoutes.ownedBy(t, c.uid)) used += clips(s, t).size();
            }
            return LocalServer.rec("quoto", Math.max(0, CLIPS_PER_USER - used));
        });
    }

    /** The clips kept for a tracker (AudioData: tid, id, name, millis, path). */
    static List<Object> clips(LocalServer s, Map<String, Object> tracker) {
        return s.series.computeIfAbsent("audio/" + tracker.get("tid"), k -> new ArrayList<>());
    }
}

// Stand-in for the app's REST server (not the real server): the real-time location sharing of
// ShareLocationApi, answered from the in-memory state of LocalServer (table sharing: a host's
// sharing, the friends invited to it and the locations of those who share back). Each step is told
// to the other side as a location-sharing message (ShareLocationMsg), as the app reads them.
package localserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static localserver.LocalServer.CODE_FAIL;
import static localserver.LocalServer.Fail;
import static localserver.LocalServer.rec;

final class SharingRoutes {

    /** AppMessage.TYPE_SHARE_LOCATION */
    private static final int TYPE_SHARE_LOCATION = 6;

    private SharingRoutes() {
    }

    static void register(LocalServer s) {
        s.on("startsharing", c -> {
            long id = s.ids.incrementAndGet();
            s.table("sharing").put(id, rec("id", id, "uid", c.uid, "latitude", c.need("lat"), "longitude", c.need("lng"),
                    "time", System.currentTimeMillis(), "invited", new LinkedHashSet<Long>(), "friends", new LinkedHashMap<Long, Object>()));
            return rec("sharingId", id);
        });
        s.on("uploadhostlocation", c -> {
            hostSharing(s, c).putAll(rec("latitude", c.need("lat"), "longitude", c.need("lng"), "time", System.currentTimeMillis()));
            return null;
        });
        s.on("sendsharingmsg", c -> {
            Map<String, Object> sharing = hostSharing(s, c);
            long friend = c.num("frienduserid");
            invited(sharing).add(friend);
            tell(s, friend, sharing, friend, "REQUEST", rec("name", ((Map<?, ?>) c.user.get("userSetting")).get("user")));
            return null;
        });
        s.on("stopsharing", c -> {
            s.table("sharing").remove((Long) hostSharing(s, c).get("id"));
            return null;
        });
        s.on("stopsharingtofriend", c -> {
            Map<String, Object> sharing = hostSharing(s, c);
            invited(sharing).remove(c.num("frienduserid"));
            friends(sharing).remove(c.num("frienduserid"));
            return null;
        });
        // the friend's answer goes to the host: ACCEPTED (with whether the host may see the friend) or DECLINED
        s.on("acceptlocationsharing", c -> {
            Map<String, Object> sharing = friendSharing(s, c);
            boolean accessible = Boolean.parseBoolean(c.need("accessible"));
            if (accessible && c.str("lat") != null) friends(sharing).put(c.uid, location(c));
            tell(s, (Long) sharing.get("uid"), sharing, c.uid, "ACCEPTED", rec("isAccessibleToHost", accessible));
            return null;
        });
        s.on("declinelocationsharing", c -> {
            Map<String, Object> sharing = friendSharing(s, c);
            invited(sharing).remove(c.uid);
            tell(s, (Long) sharing.get("uid"), sharing, c.uid, "DECLINED", rec());
            return null;
        });
        s.on("friendstopsharing", c -> {
            Map<String, Object> sharing = friendSharing(s, c);
            invited(sharing).remove(c.uid);
            friends(sharing).remove(c.uid);
            return null;
        });
        // a location for a sharing that has ended is taken and dropped (the friend learns of the end from gethostlocation)
        s.on("uploadfriendlocation", c -> {
            Map<String, Object> sharing = s.table("sharing").get(c.num("sharingid"));
            if (sharing != null && invited(sharing).contains(c.uid)) friends(sharing).put(c.uid, location(c));
            return null;
        });
        // the friends who share back, by their user id
        s.on("getfriendlocations", c -> {
            Map<String, Object> list = new LinkedHashMap<>();
            friends(hostSharing(s, c)).forEach((uid, location) -> list.put(String.valueOf(uid), location));
            return list;
        });
        s.on("gethostlocation", c -> {
            Map<String, Object> sharing = s.table("sharing").get(c.num("sharingid"));
            // none once the host stopped the sharing or stopped sharing to this friend
            if (sharing == null || !invited(sharing).contains(c.uid)) return null;
            return rec("latitude", sharing.get("latitude"), "longitude", sharing.get("longitude"), "time", sharing.get("time"));
        });
    }

    private static Map<String, Object> location(LocalServer.Call c) {
        return rec("latitude", c.need("lat"), "longitude", c.need("lng"), "time", System.currentTimeMillis());
    }

    /** A location-sharing message for [to] about the friend [friend] of the sharing. */
    private static void tell(LocalServer s, long to, Map<String, Object> sharing, long friend, String state, Map<String, Object> more) {
        Map<String, Object> msg = rec("sharingId", sharing.get("id"), "hostId", sharing.get("uid"), "friendId", friend,
                "state", state, "time", System.currentTimeMillis());
        msg.putAll(more);
        AppRoutes.postMessage(s, to, TYPE_SHARE_LOCATION, msg);
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> invited(Map<String, Object> sharing) {
        return (Set<Long>) sharing.get("invited");
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Object> friends(Map<String, Object> sharing) {
        return (Map<Long, Object>) sharing.get("friends");
    }

    private static Map<String, Object> hostSharing(LocalServer s, LocalServer.Call c) {
        Map<String, Object> sharing = s.row("sharing", c.num("sharingid"));
        if (!Long.valueOf(c.uid).equals(sharing.get("uid"))) throw new Fail(CODE_FAIL, "not your sharing");
        return sharing;
    }

    private static Map<String, Object> friendSharing(LocalServer s, LocalServer.Call c) {
        Map<String, Object> sharing = s.row("sharing", c.num("sharingid"));
        if (!invited(sharing).contains(c.uid)) throw new Fail(CODE_FAIL, "not invited");
        return sharing;
    }
}

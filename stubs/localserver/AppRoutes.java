// Stand-in for the app's REST server (not the real server): the endpoints of the app's Retrofit
// APIs (UserApi, PetApi, TrackApi, NeoTrackerApi, SafeZoneApi, PawfitWalkApi, ActivityApi, AppApi,
// BadgeApi, FeedbackApi; ShareLocationApi in SharingRoutes),
// answered from the in-memory state of LocalServer. Used by the README's start command and the tests.
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static localserver.LocalServer.CODE_FAIL;
import static localserver.LocalServer.CODE_INVALID_ACCOUNT;
import static localserver.LocalServer.CODE_TAKEN;
import static localserver.LocalServer.CODE_TRACKER_OCCUPIED;
import static localserver.LocalServer.Fail;
import static localserver.LocalServer.rec;

final class AppRoutes {

    private AppRoutes() {
    }

    /**
     * Tracker settings: endpoint -> tracker field, request param. Each is kept on the tracker
     * (so it comes back in the pet's tracker and from its getter).
     */
    private static final String[][] TRACKER_SETTINGS = {
            {"powermode", "savingMode", "enable"},
            {"setlongbatterylifemode", "longBatteryLifeMode", "enable"},
            {"setremoteshutdown", "remoteShutdown", "enable"},
            {"setfirmwareautoupdate", "autoUpdate", "enable"},
            {"setnetworkoutagealert updatenetworkoutagealert", "networkOutageAlert", "enable"},
            {"bluetoothon", "bluetoothOnTime", "time"},
    };

    /** Tracker commands kept on the tracker as the params they were sent with. */
    private static final String[][] TRACKER_COMMANDS = {
            {"starttracking", "liveTrack"}, {"stoptracking", "liveTrackStop"},
            {"querylocation", "locationRequest"}, {"querywifilist", "wifiListRequest"},
            {"bluetoothoff", "bluetoothOff"}, {"setwarningtemperature", "warningTemperature"},
            {"setpacecountersetting", "paceCounterSetting"},
            {"playpawfitaudio", "playAudio"}, {"remoteshutdown", "remoteShutdownRequest"},
            {"sethomewifiaccounts", "homeWifiAccounts"},
            {"fotaupgrade", "fotaUpgrade"}, {"upgradefirmware", "firmwareUpgrade"},
    };

    /** Per-user records kept as sent: endpoint names for add, update, delete, list; id param. */
    private static final String[][] OWNED_TABLES = {
            // table, add, update, delete, list, id param
            {"safezone", "addsafezone", "updatesafezone", "deletesafezone", "listsafezone", "safezone"},
            {"friend", "createfriend", "updatefriend", "deletefriend", "listfriend", "friend"},
            {"otherspet", "addotherspet", "updateotherspet", "removeotherspet", "", "pet"},
            {"marker", "addmarker", "", "removemarker", "", "marker"},
    };

    static void register(LocalServer s) {
        // accounts
        s.on("accountexist", c -> findAccount(s, c.need("account")) != null);
        s.on("snaccountexist", c -> findBy(s, "sn", c.need("account")) != null);
        s.on("sendverification", c -> {
            String code = String.format(Locale.ROOT, "%06d", s.random.nextInt(1_000_000));
            s.verificationCodes.put(c.need("account").toLowerCase(), code);
            return null;
        });
        s.on("precheckverification", c -> c.need("code").equals(s.verificationCodes.get(c.need("account").toLowerCase())));
        s.on("registeruser", c -> register(s, c));
        s.on("login", c -> {
            Map<String, Object> u = findAccount(s, c.need("user"));
            return login(s, u, c.need("pwd"));
        });
        s.on("snlogin", c -> login(s, findBy(s, "sn", c.need("sn")), c.need("pwd")));
        s.on("validatesession", c -> {
            if (!c.need("pwd").equals(c.user.get("pwd"))) throw new Fail(CODE_FAIL, "wrong password");
            return null;
        });
        s.on("logout", c -> done(c.user.put("sessionId", s.newSession())));
        s.on("getuser", c -> userData(s, c.user));
        s.on("updateusersetting", c -> {
            setting(c.user).putAll(c.fields());
            return null;
        });
        s.on("updatepawfitid", c -> {
            String id = c.need("pawfitid");
            Map<String, Object> other = findBy(s, "pawfitId", id);
            if (other != null && other != c.user) throw new Fail(CODE_TAKEN, "pawfit id taken");
            c.user.put("pawfitId", id);
            return null;
        });
        s.on("resetpwd", c -> {
            Map<String, Object> u = findAccount(s, c.need("email"));
            if (u == null) throw new Fail(CODE_FAIL, "no such account");
            useCode(s, c.need("email").toLowerCase(), c.need("code"));
            u.put("pwd", c.need("newpwd"));
            return null;
        });
        s.on("removeaccount", c -> {
            s.users.remove(c.uid);
            for (Map<String, Object> pet : listOwned(s, "pet", c.uid)) {
                unbind(pet);
                s.table("pet").remove((Long) pet.get("pid"));
            }
            return null;
        });
        s.on("setwatchsession", c -> done(c.user.put("watchKey", c.need("key"))));
        s.on("savemsgid", c -> done(setting(c.user).put("msgId", c.num("msgid"))));
        s.on("getmsgzip", c -> {
            long from = c.num("msgid");
            List<Map<String, Object>> list = new ArrayList<>();
            long last = from;
            for (Map<String, Object> m : s.table("message").values()) {
                long id = (Long) m.get("id");
                if (ownedBy(m, c.uid) && id > from) {
                    list.add(m);
                    last = Math.max(last, id);
                }
            }
            // the app reads the plain-JSON form of this body as well as the compressed one
            return new LocalServer.Raw(s.gson.toJson(rec("code", LocalServer.CODE_OK, "msg", "",
                    "data", rec("msgId", last, "messages", list))));
        });
        s.on("getappservers", c -> s.mqttHost);

        // pets (PetApi)
        s.on("registerpet", c -> {
            long pid = s.ids.incrementAndGet();
            Map<String, Object> pet = c.fields();
            pet.put("pid", pid);
            pet.put("uid", c.uid);
            pet.put("safezones", "");
            pet.putIfAbsent("enable", true); // a new pet is enabled until its owner turns it off
            s.table("pet").put(pid, pet);
            return rec("petId", pid);
        });
        s.on("getpets", c -> listOwned(s, "pet", c.uid));
        s.on("getpet", c -> ownPet(s, c));
        s.on("updatepet", c -> {
            ownPet(s, c).putAll(c.fields("pet", "pid"));
            return null;
        });
        s.on("deletepet", c -> {
            Map<String, Object> pet = ownPet(s, c);
            unbind(pet);
            s.table("pet").remove((Long) pet.get("pid"));
            return null;
        });
        s.on("bindtracker", c -> {
            Map<String, Object> pet = ownPet(s, c);
            Map<String, Object> t = tracker(s, c.need("identity", "tracker"));
            if (t.get("pid") != null && !t.get("pid").equals(pet.get("pid")))
                throw new Fail(CODE_TRACKER_OCCUPIED, "tracker bound to another pet");
            unbind(pet);
            t.put("pid", pet.get("pid"));
            t.put("uid", c.uid);
            pet.put("tracker", t);
            return null;
        });
        s.on("unbindtracker", c -> {
            unbind(ownPet(s, c));
            return null;
        });
        s.on("sharepet", c -> {
            Map<String, Object> pet = ownPet(s, c);
            String token = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
            s.table("sharetoken").put(s.ids.incrementAndGet(), rec("token", token, "pid", pet.get("pid"), "uid", c.uid));
            return rec("token", token);
        });
        s.on("requestsharing", c -> {
            Map<String, Object> share = shareToken(s, c.need("token"));
            // A share request as PetShareMessage reads it: from the owner (oid) to the asking user (uid).
            postMessage(s, (Long) share.get("uid"), 3, rec("pid", share.get("pid"), "oid", share.get("uid"), "uid", c.uid,
                    "type", "REQUEST", "userName", c.str("name"), "token", c.need("token"), "time", System.currentTimeMillis()));
            return null;
        });
        s.on("acceptsharing", c -> {
            Map<String, Object> share = shareToken(s, c.need("token"));
            if (!share.get("uid").equals(c.uid)) throw new Fail(CODE_FAIL, "not the owner");
            long id = s.ids.incrementAndGet();
            s.table("invitee").put(id, rec("id", id, "pid", share.get("pid"), "owner", c.uid, "uid", c.num("invitee")));
            // owner and invitee are family friends from now on; the invitee is told (PetShareMessage ACCEPTED)
            for (long[] pair : new long[][]{{c.uid, c.num("invitee")}, {c.num("invitee"), c.uid}}) {
                Map<String, Object> friend = listOwned(s, "friend", pair[0]).stream()
                        .filter(f -> Long.valueOf(pair[1]).equals(f.get("friendUserId"))).findFirst().orElse(null);
                if (friend == null) {
                    long fid = s.ids.incrementAndGet();
                    s.table("friend").put(fid, friend = rec("id", fid, "friend", fid, "uid", pair[0], "friendUserId", pair[1],
                            "pawfitId", s.users.get(pair[1]).get("pawfitId"), "name", setting(s.users.get(pair[1])).get("user")));
                }
                friend.put("family", true);
            }
            postMessage(s, c.num("invitee"), 3, rec("pid", share.get("pid"), "oid", c.uid, "uid", c.num("invitee"),
                    "type", "ACCEPTED", "time", System.currentTimeMillis()));
            return null;
        });
        s.on("getinviteepets", c -> {
            List<Object> pets = new ArrayList<>();
            for (Map<String, Object> i : s.table("invitee").values())
                if (ownedBy(i, c.uid) && s.table("pet").containsKey((Long) i.get("pid"))) pets.add(inviteePet(s.table("pet").get((Long) i.get("pid"))));
            return pets;
        });
        s.on("getinviteepet", c -> {
            long pid = c.num("pet", "pid");
            for (Map<String, Object> i : s.table("invitee").values())
                if (ownedBy(i, c.uid) && Long.valueOf(pid).equals(i.get("pid"))) return inviteePet(s.row("pet", pid));
            throw new Fail(CODE_FAIL, "pet not shared with you");
        });
        s.on("getinvitee", c -> {
            Object pid = ownPet(s, c).get("pid");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> i : s.table("invitee").values())
                if (pid.equals(i.get("pid"))) {
                    // the invitee as the owner's list shows them (InviteeData): their name and picture
                    Map<String, Object> invitee = setting(s.users.get((Long) i.get("uid")));
                    list.add(rec("oid", i.get("uid"), "pid", pid, "customer", invitee.getOrDefault("customer", invitee.get("user")),
                            "image", invitee.get("image")));
                }
            return list;
        });
        s.on("removepetsharing", c -> {
            long pid = c.num("pet", "pid");
            long who = c.num("invitee", "user");
            boolean removed = s.table("invitee").values().removeIf(i -> i.get("pid").equals(pid) && i.get("uid").equals(who)
                    && (i.get("owner").equals(c.uid) || who == c.uid));
            // the removed invitee is told (PetShareMessage REMOVED), with the tip only when the owner chose to inform
            if (removed && who != c.uid) postMessage(s, who, 3, rec("pid", pid, "oid", c.uid, "uid", who, "type", "REMOVED",
                    "showTip", Boolean.parseBoolean(c.str("notify")), "time", System.currentTimeMillis()));
            return null;
        });

        // trackers
        s.on("querypower", c -> {
            // by the tracker's id (the bind's check) or its identity; the tracker answers with its power report
            Map<String, Object> t = c.str("tracker") != null ? s.row("tracker", c.num("tracker")) : tracker(s, c.need("identity"));
            if (t.get("uid") != null && !t.get("uid").equals(c.uid))
                throw new Fail(CODE_TRACKER_OCCUPIED, "tracker bound to another user");
            t.put("powerRequest", System.currentTimeMillis());
            return rec("tid", t.get("tid"));
        });
        s.on("getowner", c -> {
            Map<String, Object> t = tracker(s, c.need("identity"));
            return rec("petId", t.get("pid"), "userId", t.get("uid"));
        });
        s.on("gettrackertype", c -> {
            Map<String, Object> t = tracker(s, c.need("identity"));
            return rec("tid", t.get("tid"), "identity", t.get("identity"), "type", t.get("type"), "model", t.get("model"),
                    "uid", t.get("uid"), "bindable", t.get("uid") == null || t.get("uid").equals(c.uid), "subscribed", true,
                    "paymentStatus", PayRoutes.status(s, (String) t.get("identity")));
        });
        s.on("getonlinestatus", c -> rec("isOnline", Boolean.TRUE.equals(trackerById(s, c).get("online"))));
        s.on("isonline", c -> rec("isOnline", Boolean.TRUE.equals(tracker(s, c.need("identity")).get("online"))));
        // the signed-in user's app names the user's trackers (the path carries the user id alone, no session): each keeps that its user is online
        s.on("setuseronlinestatus", c -> {
            for (String id : c.need("trackers").split(",")) s.row("tracker", Long.parseLong(id.trim())).put("userOnline", true);
            return null;
        });
        s.on("getpowermode", c -> rec("enable", trackerById(s, c).get("savingMode")));
        // firmware: the version the tracker reported, and the last one the server released
        s.on("getfirmwareversion", c -> {
            Map<String, Object> t = trackerById(s, c);
            return rec("tid", t.get("tid"), "version", t.getOrDefault("version", ""));
        });
        s.on("getfirmwarelatestversion", c -> {
            List<Object> released = s.series.getOrDefault("firmware", List.of());
            Map<String, Object> latest = rec("tid", c.str("tracker"), "version", "");
            if (!released.isEmpty()) latest.putAll((Map<String, Object>) released.get(released.size() - 1));
            return latest;
        });
        s.on("getlastactivetime", c -> trackerById(s, c).get("lastActiveTime"));
        s.on("getuseddata", c -> rec("used", trackerById(s, c).getOrDefault("usedData", 0L)));
        s.on("resetuseddata", c -> done(trackerById(s, c).put("usedData", 0L)));
        for (String[] row : TRACKER_SETTINGS)
            s.on(row[0], c -> done(trackerById(s, c).put(row[1], c.need(row[2]))));
        for (String[] row : TRACKER_COMMANDS)
            s.on(row[0], c -> done(inService(s, trackerById(s, c)).put(row[1], c.fields("tracker", "data.tracker"))));
        s.on("setwifis", c -> {
            // the tracker takes the list it is sent (data.action SET or DELETE); the pet's home Wi-Fi is the list its tracker holds
            Map<String, Object> t = inService(s, trackerById(s, c));
            t.put("wifis", c.fields("tracker", "data.tracker"));
            List<Map<String, Object>> wifis = new ArrayList<>();
            for (int i = 0; c.str("data.wifis[" + i + "][mac]") != null; i++) {
                String wifi = "data.wifis[" + i + "]";
                wifis.add(rec("mac", c.str(wifi + "[mac]"), "ssid", c.str(wifi + "[ssid]"),
                        "latitude", c.str(wifi + "[latitude]"), "longitude", c.str(wifi + "[longitude]")));
            }
            petOfTracker(s, t).put("homeWifis", s.gson.toJson(wifis));
            return null;
        });
        s.on("sethomewifi", c -> {
            Map<String, Object> pet = petOfTracker(s, trackerById(s, c));
            pet.put("homeWifis", s.gson.toJson(List.of(c.fields("tracker"))));
            pet.put("homeLat", c.str("lat"));
            pet.put("homeLng", c.str("lng"));
            return null;
        });
        s.on("updatehomewificoordinates", c -> {
            // wifis[i].mac / .latitude / .longitude: the coordinates of each home wifi, by its mac
            Map<String, Object> pet = ownPet(s, c);
            Object stored = pet.get("homeWifis");
            List<Map<String, Object>> wifis = new ArrayList<>();
            if (stored instanceof String && !((String) stored).isEmpty())
                for (Object w : s.gson.fromJson((String) stored, List.class)) wifis.add((Map<String, Object>) w);
            for (int i = 0; c.str("wifis[" + i + "].mac") != null; i++) {
                String mac = c.str("wifis[" + i + "].mac");
                Map<String, Object> wifi = wifis.stream().filter(w -> mac.equals(w.get("mac"))).findFirst().orElse(null);
                if (wifi == null) wifis.add(wifi = rec("mac", mac));
                wifi.put("latitude", c.need("wifis[" + i + "].latitude"));
                wifi.put("longitude", c.need("wifis[" + i + "].longitude"));
            }
            pet.put("homeWifis", s.gson.toJson(wifis));
            return null;
        });
        s.on("resethomewifi", c -> done(petOfTracker(s, trackerById(s, c)).put("homeWifis", "[]")));
        s.on("getwifilist", c -> s.row("tracker", c.num("tracker")).getOrDefault("wifiList", List.of()));

        // locations: the last one of each tracker is its cache; all of them make its trips
        s.on("getlocationcache", c -> locationCache(trackerById(s, c)));
        s.on("getlocationcaches", c -> {
            List<Object> list = new ArrayList<>();
            for (String id : c.need("trackers").split(",")) {
                if (Long.parseLong(id.trim()) == 0) continue; // a pet with no tracker yet has no cache
                Map<String, Object> t = s.table("tracker").get(Long.parseLong(id.trim()));
                if (t != null) list.add(locationCache(t)); // with its fix, if it has one yet
            }
            return list;
        });
        s.on("uploadmobileloc uploadofflineloc", c -> { // loc[i] is tracker[i]'s fix (the phone's) or one tracker kept offline
            for (int i = 0; c.str("loc[" + i + "].latitude") != null; i++) {
                String loc = "loc[" + i + "].";
                Map<String, Object> t = s.row("tracker", c.num("tracker[" + i + "]", "tracker"));
                if (!ownedBy(t, c.uid)) throw new Fail(CODE_FAIL, "not your tracker");
                Map<String, Object> fix = rec("lat", c.str(loc + "latitude"), "lng", c.str(loc + "longitude"));
                if (c.str(loc + "updateTime") != null) fix.put("time", c.num(loc + "updateTime") * 1000);
                addLocation(s, t, fix);
            }
            return null;
        });
        s.on("listcoordinatezip", c -> {
            Map<String, Object> t = trackerById(s, c);
            return new LocalServer.Raw(s.gson.toJson(rec("code", LocalServer.CODE_OK, "msg", "", "data",
                    rec("tracker", t.get("tid"), "coordinates", trips(between(points(s, t), c.num("start"), c.num("end")))))));
        });
        s.on("getactivitystatzip", c -> {
            Map<String, Object> t = trackerById(s, c);
            return new LocalServer.Raw(s.gson.toJson(rec("code", LocalServer.CODE_OK, "msg", "", "data",
                    rec("tracker", t.get("tid"), "dayStats", byDay(between(activities(s, t), c.num("start"), c.num("end")))))));
        });

        // owned tables: safe zones, walk friends, friends' pets, walk markers
        for (String[] row : OWNED_TABLES) {
            String table = row[0], idParam = row[5];
            if (!row[1].isEmpty()) s.on(row[1], c -> {
                long id = s.ids.incrementAndGet();
                Map<String, Object> r = c.fields();
                r.put("id", id);
                r.put(idParam, id);
                r.put("uid", c.uid);
                s.table(table).put(id, r);
                if (table.equals("safezone")) r.put("sid", id); // the zone's id as the app reads it (SaveZoneResponse, SafeZoneData)
                if (table.equals("safezone") && r.get("pet") != null) addZoneToPet(s, r);
                return table.equals("marker") ? listWhere(s, "marker", "walk", r.get("walk")) : r;
            });
            if (!row[2].isEmpty()) s.on(row[2], c -> {
                owned(s, table, c).putAll(c.fields(idParam));
                return null;
            });
            if (!row[3].isEmpty()) s.on(row[3], c -> done(s.table(table).remove((Long) owned(s, table, c).get("id"))));
            if (!row[4].isEmpty()) s.on(row[4], c -> table.equals("friend") ? friends(s, c.uid) : listOwned(s, table, c.uid));
        }
        s.on("listsafezonebyuser", c -> listOwned(s, "safezone", c.num("user")));
        // the voice clip each tracker plays for a safe zone, kept on the zone by tracker id
        s.on("addsafezonevoice updatesafezonevoice", c -> done(zoneVoices(owned(s, "safezone", c)).put(c.num("tracker"), c.num("voice"))));
        s.on("deletesafezonevoice", c -> done(zoneVoices(owned(s, "safezone", c)).remove(c.num("tracker"))));
        s.on("listsafezonevoice", c -> {
            Map<String, Object> zone = owned(s, "safezone", c);
            List<Object> list = new ArrayList<>();
            zoneVoices(zone).forEach((tracker, voice) ->
                    list.add(rec("safetyZoneId", zone.get("id"), "trackerId", tracker, "voiceIndex", voice)));
            return list;
        });

        // walks
        s.on("startwalk", c -> {
            long id = s.ids.incrementAndGet();
            Map<String, Object> walk = c.fields();
            walk.put("id", id);
            walk.put("walk", id);
            walk.put("uid", c.uid);
            walk.put("startTime", System.currentTimeMillis());
            walk.put("status", "STARTED");
            walk.put("coordinates", new ArrayList<>());
            WalkRoutes.selectedPets(s, walk);
            s.table("walk").put(id, walk);
            return walk;
        });
        s.on("uploadwalkcoor", c -> {
            Map<String, Object> walk = owned(s, "walk", c);
            List<Object> coors = coordinates(walk);
            coors.add(rec("lat", c.need("lat"), "lng", c.need("lng"), "accuracy", c.str("accuracy"), "time", System.currentTimeMillis()));
            return null;
        });
        s.on("stopwalk", c -> {
            Map<String, Object> walk = owned(s, "walk", c);
            long end = System.currentTimeMillis();
            walk.put("endTime", end);
            walk.put("status", "STOPPED");
            for (Map<String, Object> pet : WalkRoutes.selectedPets(s, walk)) pet.put("status", "STOPPED");
            return rec("duration", (int) ((end - (Long) walk.get("startTime")) / 1000),
                    "coordinates", coordinates(walk).size());
        });
        s.on("walkstat", c -> {
            Map<String, Object> walk = owned(s, "walk", c);
            return rec("walk", walk.get("id"), "startTime", walk.get("startTime"), "endTime", walk.get("endTime"),
                    "coordinates", coordinates(walk).size(), "markers", listWhere(s, "marker", "walk", String.valueOf(walk.get("id"))).size());
        });
        s.on("listwalkzip", c -> new LocalServer.Raw(s.gson.toJson(rec("code", LocalServer.CODE_OK, "msg", "",
                "data", listOwned(s, "walk", c.uid)))));
        s.on("getaccountprofile", c -> {
            Map<String, Object> u = findBy(s, "pawfitId", c.need("pawfitid"));
            if (u == null) return null; // nobody has that id: found nothing (not a failed request)
            return rec("userId", u.get("userId"), "pawfitId", u.get("pawfitId"), "name", setting(u).get("user"),
                    "image", setting(u).get("image"));
        });
        s.on("sendfriendrequest", c -> {
            Map<String, Object> u = findBy(s, "pawfitId", c.need("pawfitid"));
            if (u == null) throw new Fail(CODE_FAIL, "no such pawfit id");
            // A friend request as FriendRequestMessage reads it: kept for the asked user (senderId), from friendId.
            postMessage(s, (Long) u.get("userId"), 4, rec("senderId", u.get("userId"), "receiverId", u.get("userId"),
                    "friendId", c.uid, "state", "REQUEST", "receiveTime", System.currentTimeMillis(),
                    "name", setting(c.user).get("user"), "pawfitId", c.user.get("pawfitId"), "accessible", c.str("accessible")));
            return null;
        });
        s.on("acceptfriendrequest", c -> {
            long from = c.num("message"); // PawfitWalkApi sends the requester's user id under this key
            for (long[] pair : new long[][]{{c.uid, from}, {from, c.uid}}) {
                long id = s.ids.incrementAndGet();
                s.table("friend").put(id, rec("id", id, "friend", id, "uid", pair[0], "friendUserId", pair[1],
                        "pawfitId", s.users.get(pair[1]).get("pawfitId"), "name", setting(s.users.get(pair[1])).get("user")));
            }
            // The asker is told: the request it made (friendId) was accepted by the caller (senderId).
            postMessage(s, from, 4, rec("senderId", c.uid, "receiverId", from, "friendId", from, "state", "ACCEPTED",
                    "receiveTime", System.currentTimeMillis(), "name", setting(c.user).get("user"), "pawfitId", c.user.get("pawfitId")));
            return null;
        });

        // badges: the badges on offer and those the server awarded a pet (tables badge, badgerecord)
        s.on("listavailablebadge", c -> new ArrayList<>(s.table("badge").values()));
        s.on("listbadgerecord", c -> listOwned(s, "badgerecord", c.uid));
        s.on("listbadgerecordbypet", c -> {
            for (Map<String, Object> i : s.table("invitee").values())
                if (ownedBy(i, c.uid) && Long.valueOf(c.num("pet")).equals(i.get("pid"))) return listWhere(s, "badgerecord", "pid", c.num("pet"));
            throw new Fail(CODE_FAIL, "pet not shared with you");
        });

        // feedback as sent; the app's latest version per os type, as the vendor published it (table appversion)
        s.on("uploadfeedback", c -> {
            long id = s.ids.incrementAndGet();
            Map<String, Object> r = c.fields();
            r.put("id", id);
            r.put("uid", c.uid);
            s.table("feedback").put(id, r);
            return null;
        });
        s.on("getapplatestversion", c -> {
            Map<String, Object> v = s.table("appversion").get(c.num("ostype"));
            if (v == null) throw new Fail(CODE_FAIL, "no version published");
            return v;
        });
    }

    // ---- accounts

    private static Object register(LocalServer s, LocalServer.Call c) {
        String email = c.need("email").toLowerCase();
        if (findAccount(s, email) != null) throw new Fail(CODE_FAIL, "account exists");
        if (c.str("sn") == null) useCode(s, email, c.need("code"));
        long uid = s.ids.incrementAndGet();
        Map<String, Object> setting = c.fields("pwd", "code", "email");
        setting.put("customer", setting.get("user")); // the registered name, where the app reads a user's name
        // the app's default GPS accuracy filter (RecordLocalDataSource.filterGpsAccuracyDefault), on the map settings' 10-500 m bar
        setting.put("mapAccuracy", 100);
        long now = System.currentTimeMillis();
        s.users.put(uid, rec("userId", uid, "sessionId", 0L, "email", email, "pwd", c.need("pwd"),
                "sn", c.str("sn"), "pawfitId", null, "createTime", now, "lastLoginTime", 0L, "userSetting", setting));
        return rec("userId", uid);
    }

    /** A verification code is good for one use; a wrong one leaves it in place. */
    private static void useCode(LocalServer s, String account, String code) {
        if (!code.equals(s.verificationCodes.get(account))) throw new Fail(CODE_FAIL, "wrong verification code");
        s.verificationCodes.remove(account);
    }

    private static Object login(LocalServer s, Map<String, Object> u, String pwd) {
        if (u == null || !pwd.equals(u.get("pwd"))) throw new Fail(CODE_INVALID_ACCOUNT, "wrong account or password");
        u.put("sessionId", s.newSession());
        u.put("lastLoginTime", System.currentTimeMillis());
        return rec("userId", String.valueOf(u.get("userId")), "sessionId", String.valueOf(u.get("sessionId")));
    }

    private static Map<String, Object> userData(LocalServer s, Map<String, Object> u) {
        long uid = (Long) u.get("userId");
        return rec("userId", uid, "email", u.get("email"), "pawfitId", u.get("pawfitId"),
                "createTime", u.get("createTime"), "lastLoginTime", u.get("lastLoginTime"),
                "userSetting", setting(u), "safeZones", listOwned(s, "safezone", uid), "pets", listOwned(s, "pet", uid));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> setting(Map<String, Object> u) {
        return (Map<String, Object>) u.get("userSetting");
    }

    private static Map<String, Object> findAccount(LocalServer s, String account) {
        return findBy(s, "email", account.toLowerCase());
    }

    private static Map<String, Object> findBy(LocalServer s, String key, String value) {
        for (Map<String, Object> u : s.users.values()) if (value.equals(u.get(key))) return u;
        return null;
    }

    static long postMessage(LocalServer s, long uid, int type, Map<String, Object> content) {
        return postMessage(s, uid, type, s.gson.toJson(content));
    }

    static long postMessage(LocalServer s, long uid, int type, String content) {
        long id = s.ids.incrementAndGet();
        s.table("message").put(id, rec("id", id, "uid", uid, "msgType", type, "time", System.currentTimeMillis(), "content", content));
        return id;
    }

    // ---- pets and trackers

    static boolean ownedBy(Map<String, Object> r, long uid) {
        return Long.valueOf(uid).equals(r.get("uid"));
    }

    private static List<Map<String, Object>> listOwned(LocalServer s, String table, long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : s.table(table).values()) if (ownedBy(r, uid)) list.add(r);
        return list;
    }

    /** The user's walk friends as the app reads them: uid is the friend's own user id, hostId the owner's. */
    private static List<Map<String, Object>> friends(LocalServer s, long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : listOwned(s, "friend", uid)) {
            Map<String, Object> v = new java.util.LinkedHashMap<>(r);
            v.put("hostId", uid);
            v.put("uid", r.get("friendUserId"));
            list.add(v);
        }
        return list;
    }

    private static List<Map<String, Object>> listWhere(LocalServer s, String table, String key, Object value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : s.table(table).values()) if (String.valueOf(value).equals(String.valueOf(r.get(key)))) list.add(r);
        return list;
    }

    private static Map<String, Object> owned(LocalServer s, String table, LocalServer.Call c) {
        String idParam = table.equals("walk") ? "walk" : Arrays.stream(OWNED_TABLES).filter(r -> r[0].equals(table)).findFirst().get()[5];
        Map<String, Object> r = s.row(table, c.num(idParam));
        if (!ownedBy(r, c.uid)) throw new Fail(CODE_FAIL, "not your " + table);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Long> zoneVoices(Map<String, Object> zone) {
        return (Map<Long, Long>) zone.computeIfAbsent("voices", k -> new java.util.LinkedHashMap<Long, Long>());
    }

    private static Map<String, Object> ownPet(LocalServer s, LocalServer.Call c) {
        Map<String, Object> pet = s.row("pet", c.num("pet", "pid"));
        if (!ownedBy(pet, c.uid)) throw new Fail(CODE_FAIL, "not your pet");
        return pet;
    }

    private static Map<String, Object> petOfTracker(LocalServer s, Map<String, Object> t) {
        if (t.get("pid") == null) throw new Fail(CODE_FAIL, "tracker not bound");
        return s.row("pet", (Long) t.get("pid"));
    }

    @SuppressWarnings("unchecked")
    private static void unbind(Map<String, Object> pet) {
        Map<String, Object> t = (Map<String, Object>) pet.remove("tracker");
        if (t != null) {
            t.put("pid", null);
            t.put("uid", null);
        }
    }

    private static void addZoneToPet(LocalServer s, Map<String, Object> zone) {
        Map<String, Object> pet = s.table("pet").get(Long.parseLong(String.valueOf(zone.get("pet"))));
        if (pet != null) {
            String zones = String.valueOf(pet.get("safezones"));
            pet.put("safezones", zones.isEmpty() ? String.valueOf(zone.get("id")) : zones + "," + zone.get("id"));
        }
    }

    /** A shared pet as the invitee reads it (InviteePetData): its owner as oid, its tracker's tid and identity. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> inviteePet(Map<String, Object> pet) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(pet);
        v.put("oid", pet.get("uid"));
        Map<String, Object> t = (Map<String, Object>) pet.get("tracker");
        if (t != null) {
            v.put("tid", t.get("tid"));
            v.put("identity", t.get("identity"));
        }
        return v;
    }

    private static Map<String, Object> shareToken(LocalServer s, String token) {
        for (Map<String, Object> r : s.table("sharetoken").values()) if (token.equals(r.get("token"))) return r;
        throw new Fail(CODE_FAIL, "no such token");
    }

    /** The tracker with this identity; a tracker the server has not seen yet is added unbound. */
    static Map<String, Object> tracker(LocalServer s, String identity) {
        for (Map<String, Object> t : s.table("tracker").values()) if (identity.equals(t.get("identity"))) return t;
        long tid = s.ids.incrementAndGet();
        Map<String, Object> t = rec("tid", tid, "identity", identity, "pid", null, "uid", null, "online", false);
        s.table("tracker").put(tid, t);
        return t;
    }

    /** The caller's own tracker named by the "tracker" param (its tid). */
    static Map<String, Object> trackerById(LocalServer s, LocalServer.Call c) {
        Map<String, Object> t = s.row("tracker", c.num("tracker", "data.tracker")); // setwifis sends data.*
        if (c.user != null && !ownedBy(t, c.uid)) throw new Fail(CODE_FAIL, "not your tracker");
        return t;
    }

    /** Service codes of a tracker the server refuses commands to: its subscription ran out, or it was restricted. */
    static final int CODE_SUBSCRIPTION_EXPIRED = 130, CODE_DEVICE_RESTRICTED = 131;

    /** The tracker, when the server still serves it: a paid subscription that ran out, or a restriction the server set, refuses it. */
    private static Map<String, Object> inService(LocalServer s, Map<String, Object> t) {
        if ("EXPIRED".equals(PayRoutes.status(s, (String) t.get("identity")))) throw new Fail(CODE_SUBSCRIPTION_EXPIRED, "subscription expired");
        if (Boolean.parseBoolean(String.valueOf(t.get("restricted")))) throw new Fail(CODE_DEVICE_RESTRICTED, "device restricted");
        return t;
    }

    static void addLocation(LocalServer s, Map<String, Object> t, Map<String, Object> location) {
        location.putIfAbsent("time", System.currentTimeMillis());
        location.put("tracker", t.get("tid"));
        t.put("location", location);
        points(s, t).add(location);
    }

    /** A tracker's cache as the app reads it (LocationCache): what the tracker reported of itself, its last fix in seconds. */
    private static Map<String, Object> locationCache(Map<String, Object> t) {
        Map<String, Object> cache = rec("tid", t.get("tid"));
        for (String k : new String[]{"model", "version", "pawfitVoice", "useMp3", "bluetooth", "wifi", "premium", "dogWalk", "wifiName"}) {
            if (t.get(k) != null) cache.put(k, t.get(k));
        }
        Map<?, ?> fix = (Map<?, ?>) t.get("location");
        Map<String, Object> status = rec("online", Boolean.TRUE.equals(t.get("online")), "power", t.getOrDefault("power", -1));
        for (String k : new String[]{"signal", "networkType"}) if (t.containsKey(k)) status.put(k, t.get(k));
        if (fix != null) status.put("location", rec("latitude", fix.get("lat"), "longitude", fix.get("lng"),
                "accuracy", fix.get("accuracy") == null ? 0 : fix.get("accuracy"), "time", ((Number) fix.get("time")).longValue() / 1000));
        cache.put("status", status);
        return cache;
    }

    /** Every location a tracker reported, kept beside it (its trips). */
    private static List<Object> points(LocalServer s, Map<String, Object> t) {
        return s.series.computeIfAbsent("points/" + t.get("tid"), k -> new ArrayList<>());
    }

    /** The reported locations as the app reads a trip point (TripData). */
    private static List<Object> trips(List<Object> points) {
        List<Object> list = new ArrayList<>();
        for (Object o : points) {
            Map<?, ?> p = (Map<?, ?>) o;
            list.add(rec("rid", list.size() + 1, "updateTime", p.get("time"), "latitude", p.get("lat"), "longitude", p.get("lng"),
                    "accuracy", p.get("accuracy") == null ? 0 : p.get("accuracy")));
        }
        return list;
    }

    /** Every activity record a tracker reported. */
    static List<Object> activities(LocalServer s, Map<String, Object> t) {
        return s.series.computeIfAbsent("activities/" + t.get("tid"), k -> new ArrayList<>());
    }

    /** For endpoints whose answer has no data (JsonResponse<Void> / <Unit>). */
    private static Object done(Object ignored) {
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> coordinates(Map<String, Object> walk) {
        return (List<Object>) walk.get("coordinates");
    }

    /** The activity records as the app reads them: day by day, each day its hours (timestamp = time). */
    private static List<Object> byDay(List<Object> records) {
        Map<Long, List<Object>> days = new java.util.TreeMap<>();
        for (Object o : records) {
            Map<String, Object> hour = new java.util.LinkedHashMap<>((Map<String, Object>) o);
            long time = Long.parseLong(String.valueOf(hour.remove("time")));
            hour.put("timestamp", time);
            // times in seconds or in milliseconds, as the reporting side sent them
            long day = time / (time < 100_000_000_000L ? 86_400L : 86_400_000L);
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(hour);
        }
        List<Object> list = new ArrayList<>();
        for (List<Object> hours : days.values()) list.add(rec("hourlyStats", hours));
        return list;
    }

    private static List<Object> between(List<Object> records, long start, long end) {
        List<Object> list = new ArrayList<>();
        for (Object o : records) {
            long time = Long.parseLong(String.valueOf(((Map<?, ?>) o).get("time")));
            if (time >= start && time <= end) list.add(o);
        }
        return list;
    }
}

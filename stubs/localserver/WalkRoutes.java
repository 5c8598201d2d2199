// Stand-in for the walk server's endpoints of a walk's selected pets and their sharing (not the real
// server): PawfitWalkApi getselectedpet, updateselectedpet, listwalkcoorzip, startliveshare,
// stopliveshare, listliveshare, addmarker and sharewalkreport (the friends it is shared with, live or by its report,
// get a message of it and may then read the selected pet and its path). State is kept in LocalServer's tables, next to the
// walks AppRoutes keeps; every answer is computed from what was sent.
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static localserver.LocalServer.CODE_FAIL;
import static localserver.LocalServer.Fail;
import static localserver.LocalServer.rec;

final class WalkRoutes {

    private WalkRoutes() {
    }

    static void register(LocalServer s) {
        s.on("getselectedpet", c -> view(s, visiblePet(s, c, c.num("pet"))));
        s.on("updateselectedpet", c -> {
            Map<String, Object> pet = ownPet(s, c, c.num("pet"));
            String message = c.str("message");
            if (message != null) pet.put("message", message);
            String markers = c.str("markers");
            if (markers != null) pet.put("markerIds", ids(markers));
            return view(s, pet);
        });
        s.on("listwalkcoorzip", c -> {
            Map<String, Object> pet = visiblePet(s, c, c.num("selectedpet"));
            String from = c.str("from");
            List<Object> coors = new ArrayList<>();
            for (Object o : coordinates(walkOf(s, pet))) {
                Map<?, ?> coor = (Map<?, ?>) o;
                if (from == null || ((Number) coor.get("time")).longValue() > Long.parseLong(from)) coors.add(coor);
            }
            return new LocalServer.Raw(s.gson.toJson(rec("code", LocalServer.CODE_OK, "msg", "", "data", coors)));
        });
        s.on("startliveshare", c -> {
            Map<String, Object> pet = ownPet(s, c, c.num("selectedpet"));
            Set<Long> viewers = viewers(pet);
            List<Long> friends = friendUsers(s, c);
            viewers.addAll(friends);
            pet.put("sharing", !viewers.isEmpty());
            pet.put("sharedName", c.str("name"));
            // each friend is told that the walk is shared with them live (code 113), as sharewalkreport tells of a report
            for (long friend : friends)
                push(s, friend, rec("MSG", "113", "SEQ", "113" + s.ids.incrementAndGet(), "walk", String.valueOf(pet.get("walk")),
                        "byUser", String.valueOf(c.uid), "isSharing", "true", "petName", c.str("name")));
            return null;
        });
        s.on("stopliveshare", c -> {
            Map<String, Object> pet = ownPet(s, c, c.num("selectedpet"));
            Set<Long> viewers = viewers(pet);
            viewers.removeAll(friendUsers(s, c));
            pet.put("sharing", !viewers.isEmpty());
            return null;
        });
        s.on("listliveshare", c -> {
            Map<String, Object> walk = s.row("walk", c.num("walk"));
            boolean owner = Long.valueOf(c.uid).equals(walk.get("uid"));
            List<Long> pets = new ArrayList<>();
            for (Map<String, Object> pet : selectedPets(s, walk)) {
                if (Boolean.TRUE.equals(pet.get("sharing")) && (owner || viewers(pet).contains(c.uid))) {
                    pets.add((Long) pet.get("id"));
                }
            }
            List<Object> shares = new ArrayList<>();
            if (!pets.isEmpty()) shares.add(rec("walk", walk.get("id"), "pets", pets));
            return shares;
        });
        // markers[i].* for each pet: one marker a pet, at the spot the app sends, on the pet's selected-pet id
        s.on("addmarker", c -> {
            Map<String, Object> walk = s.row("walk", c.num("walk"));
            if (!Long.valueOf(c.uid).equals(walk.get("uid"))) throw new Fail(CODE_FAIL, "not your walk");
            List<Object> added = new ArrayList<>();
            for (int i = 0; c.str("markers[" + i + "].selectedpet") != null; i++) {
                long id = s.ids.incrementAndGet();
                Map<String, Object> m = rec("id", id, "marker", id, "uid", c.uid, "walk", c.str("walk"), "time", System.currentTimeMillis(),
                        "selectedPetId", ownPet(s, c, c.num("markers[" + i + "].selectedpet")).get("id"));
                for (String k : new String[]{"lat", "lng", "type", "content", "icon"}) m.put(k, c.str("markers[" + i + "]." + k));
                s.table("marker").put(id, m);
                added.add(m);
            }
            return added;
        });
        s.on("sharewalkreport", c -> {
            Map<String, Object> pet = ownPet(s, c, c.num("selectedpet"));
            List<Long> friends = friendUsers(s, c);
            reportReaders(pet).addAll(friends);
            // each friend is told of the report (code 114)
            for (long friend : friends)
                push(s, friend, rec("MSG", "114", "SEQ", "114" + s.ids.incrementAndGet(), "walk", String.valueOf(pet.get("id")),
                        "pid", String.valueOf(pet.get("pid")), "byUser", String.valueOf(c.uid), "time", String.valueOf(System.currentTimeMillis())));
            return null;
        });
    }

    /** An app message of type 2 to the user: a push's string map, in Base64 as the app reads it. */
    private static void push(LocalServer s, long user, Map<String, Object> fields) {
        AppRoutes.postMessage(s, user, 2, Base64.getEncoder().encodeToString(s.gson.toJson(fields).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The selected pets of a walk, one per pet the walk was started with (the pets[i].* fields
     * startwalk keeps), made on first use and kept on the walk as "pets", the field the app reads.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> selectedPets(LocalServer s, Map<String, Object> walk) {
        List<Map<String, Object>> pets = (List<Map<String, Object>>) walk.get("pets");
        if (pets != null) return pets;
        pets = new ArrayList<>();
        for (int i = 0; walk.get("pets[" + i + "].pid") != null; i++) {
            long id = s.ids.incrementAndGet();
            Map<String, Object> pet = rec("id", id, "walk", walk.get("id"), "uid", walk.get("uid"),
                    "pid", Long.parseLong(String.valueOf(walk.get("pets[" + i + "].pid"))),
                    "category", walk.get("pets[" + i + "].category"),
                    "deviceId", walk.get("pets[" + i + "].deviceid"),
                    "useMobile", Boolean.parseBoolean(String.valueOf(walk.get("pets[" + i + "].usemobile"))),
                    "message", "", "sharing", false, "status", "STARTED");
            s.table("selectedpet").put(id, pet);
            pets.add(pet);
        }
        walk.put("pets", pets);
        return pets;
    }

    private static Map<String, Object> selectedPet(LocalServer s, long id) {
        Map<String, Object> pet = s.table("selectedpet").get(id);
        if (pet == null) {
            // a walk's selected pets are made when the walk is first asked about
            for (Map<String, Object> walk : s.table("walk").values()) selectedPets(s, walk);
            pet = s.row("selectedpet", id);
        }
        return pet;
    }

    private static Map<String, Object> ownPet(LocalServer s, LocalServer.Call c, long id) {
        Map<String, Object> pet = selectedPet(s, id);
        if (!Long.valueOf(c.uid).equals(pet.get("uid"))) throw new Fail(CODE_FAIL, "not your walk");
        return pet;
    }

    /** The owner, a friend it is shared live with, or a friend it was reported to may read it. */
    private static Map<String, Object> visiblePet(LocalServer s, LocalServer.Call c, long id) {
        Map<String, Object> pet = selectedPet(s, id);
        boolean owner = Long.valueOf(c.uid).equals(pet.get("uid"));
        boolean live = Boolean.TRUE.equals(pet.get("sharing")) && viewers(pet).contains(c.uid);
        if (!owner && !live && !reportReaders(pet).contains(c.uid)) throw new Fail(CODE_FAIL, "not shared with you");
        return pet;
    }

    private static Map<String, Object> walkOf(LocalServer s, Map<String, Object> pet) {
        return s.row("walk", (Long) pet.get("walk"));
    }

    /** The selected pet as the app reads it (WalkSelectedPet), its figures taken from the walk. */
    private static Map<String, Object> view(LocalServer s, Map<String, Object> pet) {
        Map<String, Object> walk = walkOf(s, pet);
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"id", "pid", "category", "deviceId", "useMobile", "message", "sharing"}) v.put(k, pet.get(k));
        Map<String, Object> own = s.table("pet").get((Long) pet.get("pid"));
        if (own != null) v.put("name", own.get("name")); // the pet's name as its owner keeps it
        Object end = walk.get("endTime");
        v.put("startTime", walk.get("startTime"));
        v.put("endTime", end == null ? 0L : end);
        v.put("status", end == null ? "STARTED" : "STOPPED");
        v.put("distance", distanceKm(coordinates(walk)));
        List<Object> markers = new ArrayList<>();
        for (Map<String, Object> m : s.table("marker").values()) {
            if (String.valueOf(pet.get("id")).equals(String.valueOf(m.get("selectedPetId")))) markers.add(m);
        }
        v.put("markers", markers);
        return v;
    }

    private static double distanceKm(List<Object> coors) {
        double km = 0;
        Map<?, ?> last = null;
        for (Object o : coors) {
            Map<?, ?> coor = (Map<?, ?>) o;
            if (last != null) km += haversineKm(num(last.get("lat")), num(last.get("lng")), num(coor.get("lat")), num(coor.get("lng")));
            last = coor;
        }
        return km;
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(Object o) {
        return Double.parseDouble(String.valueOf(o));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> coordinates(Map<String, Object> walk) {
        return (List<Object>) walk.get("coordinates");
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> viewers(Map<String, Object> pet) {
        return (Set<Long>) pet.computeIfAbsent("viewers", k -> new LinkedHashSet<Long>());
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> reportReaders(Map<String, Object> pet) {
        return (Set<Long>) pet.computeIfAbsent("reportReaders", k -> new LinkedHashSet<Long>());
    }

    /** The users behind the caller's walk friends named in "friends" (friend ids, comma-separated). */
    private static List<Long> friendUsers(LocalServer s, LocalServer.Call c) {
        List<Long> users = new ArrayList<>();
        for (long id : ids(c.need("friends"))) {
            Map<String, Object> friend = s.row("friend", id);
            if (!Long.valueOf(c.uid).equals(friend.get("uid"))) throw new Fail(CODE_FAIL, "not your friend");
            Object user = friend.get("friendUserId");
            if (user != null) users.add(Long.parseLong(String.valueOf(user)));
        }
        return users;
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) ids.add(Long.parseLong(part.trim()));
        }
        return ids;
    }
}

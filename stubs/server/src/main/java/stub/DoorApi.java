// Backend stand-in paths for doors, lift, open records, call settings, face keys and cards.
// The doors are devices: a door here is a row of the "doors" table (online or not), and what a door answers
// to a chat command ("opendoor", "ladderControlCmd", "registerFaceKey", "addCard") is in command().
package stub;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DoorApi {

    private static final int PAGE_SIZE = 10;

    private DoorApi() {
    }

    static void register() {
        Backend.route("/menjin.php/menjinapi/usermaclist", DoorApi::doorList);
        Backend.route("/rongyun/useronline.php", r -> {
            Map<String, Object> door = door(r.p("uid"));
            // A user is online once connected to the chat with a token the chat server gave out (ChatApi).
            boolean online = door != null ? "1".equals(Db.s(door, "online")) : Db.first("chat_tokens", "userid", r.p("uid")) != null;
            return Backend.obj("code", "200", "status", online ? "1" : "0");
        });
        Backend.route("/menjin.php/menjinapi/openmobile", r -> {
            Map<String, Object> door = door(r.p("mac"));
            Map<String, Object> user = Db.first("users", "uid", r.p("userid"));
            if (door == null || user == null) {
                return Backend.obj("msg", "error");
            }
            record(Db.s(user, "uid"), "1", door, Db.s(user, "name"), "");
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/kmtjapi/kmjl", DoorApi::records);
        Backend.route("/menjin.php/fwapi/fwuserinfo", r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> h : Db.where("houses", "fwid", r.p("fwid"), "zt", "1")) {
                data.add(Backend.obj("uid", Db.s(h, "uid"), "fwid", Db.s(h, "fwid"), "mobile", Db.s(h, "mobile"),
                        "username", Db.s(h, "name"), "iszhu", "2".equals(Db.s(h, "miandarao")) ? "2" : Db.s(h, "iszhu")));
            }
            return Backend.obj("data", data);
        });
        Backend.route("/menjin.php/fwapi/miandarao", r -> {
            Map<String, Object> h = Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"), "zt", "1");
            if (h == null || !(r.p("zt").equals("2") || r.p("zt").equals("0"))) {
                return Backend.obj("msg", "error");
            }
            h.put("miandarao", r.p("zt"));
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/fwapi/setzhuhujiao", r -> {
            if (Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"), "zt", "1") == null) {
                return Backend.obj("msg", "error");
            }
            for (Map<String, Object> h : Db.where("houses", "fwid", r.p("fwid"))) {
                h.put("iszhu", Db.s(h, "uid").equals(r.p("uid")) ? "1" : "0");
            }
            return Backend.obj("msg", "success");
        });
    }

    /** The doors of the user's current house: the village's gates, its unit's doors and lift. */
    private static Object doorList(Backend.Req r) {
        Map<String, Object> user = Db.first("users", "uid", r.p("uid"));
        Map<String, Object> house = AccountApi.house(r.p("uid"));
        List<Map<String, Object>> data = new ArrayList<>();
        if (house != null) {
            for (Map<String, Object> d : Db.where("doors", "xqid", Db.s(house, "xqid"))) {
                if ("G".equals(Db.s(d, "weizhi")) || Db.s(d, "dyid").equals(Db.s(house, "dyid"))) {
                    // a lift (type K) takes the requesting resident's room number as its target floor
                    data.add(Backend.obj("name", Db.s(d, "name"), "mac", Db.s(d, "mac"), "weizhi", Db.s(d, "weizhi"),
                            "type", Db.s(d, "type"), "bianhao", "K".equals(Db.s(d, "type")) ? Db.s(house, "bianhao") : Db.s(d, "bianhao")));
                }
            }
        }
        return Backend.obj("msg", "1".equals(Db.s(user, "isstop")) ? "stop" : "start", "data", data);
    }

    /** Open records of the user, newest first, by kind ("type") and days ("starttime"/"endtime", yyyy-MM-dd). */
    private static Object records(Backend.Req r) {
        ZoneId zone = ZoneId.systemDefault();
        long from = r.p("starttime").isEmpty() ? 0 : LocalDate.parse(r.p("starttime")).atStartOfDay(zone).toEpochSecond();
        long to = r.p("endtime").isEmpty() ? Long.MAX_VALUE
                : LocalDate.parse(r.p("endtime")).plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> rec : Db.where("records", "appuid", r.p("appuid"))) {
            long t = Long.parseLong(Db.s(rec, "fwtime"));
            if ((r.p("type").isEmpty() || r.p("type").equals(Db.s(rec, "type"))) && t >= from && t < to) {
                all.add(rec);
            }
        }
        all.sort((a, b) -> Long.compare(Long.parseLong(Db.s(b, "fwtime")), Long.parseLong(Db.s(a, "fwtime"))));
        int p = r.p("p").isEmpty() ? 1 : Integer.parseInt(r.p("p"));
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Map<String, Object>> data = all.subList(Math.min(all.size(), (p - 1) * PAGE_SIZE), Math.min(all.size(), p * PAGE_SIZE));
        return Backend.obj("page", pages, "data", data);
    }

    private static void record(String uid, String type, Map<String, Object> door, String username, String visitorPhone) {
        Db.insert("records", "appuid", uid, "type", type, "name", Db.s(door, "name"),
                "xqname", Db.s(Db.first("villages", "xqid", Db.s(door, "xqid")), "xqname"), "username", username,
                "fkmobile", visitorPhone, "fwtime", Backend.now(), "mjfacepic", "", "v2mjfacepic", "");
    }

    /** The door by its chat id: its mac, with or without the colons. */
    static Map<String, Object> door(String id) {
        String bare = id.replace(":", "");
        synchronized (Db.table("doors")) {
            for (Map<String, Object> d : Db.table("doors")) {
                if (Db.s(d, "mac").replace(":", "").equalsIgnoreCase(bare) && !bare.isEmpty()) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * What a door answers to a chat command from a user: the "extra" of its reply text message, or null when it
     * does not answer (offline, or not a door). It opens for a user of its village whose rights are not stopped
     * (a gate opens for every user of the village), moves the lift, and takes a face key or a new card for the
     * room named in the command.
     */
    static String command(String from, String doorId, String extra, String content) {
        Map<String, Object> door = door(doorId);
        if (door == null || !"1".equals(Db.s(door, "online"))) {
            return null;
        }
        Backend.log("door " + Db.s(door, "mac") + " got " + extra + " " + (content == null ? "" : content) + " from " + from);
        Map<String, Object> user = Db.first("users", "uid", from);
        Map<String, Object> house = AccountApi.house(from);
        boolean ofVillage = house != null && Db.s(house, "xqid").equals(Db.s(door, "xqid"));
        boolean allowed = ofVillage && ("G".equals(Db.s(door, "weizhi")) || !"1".equals(Db.s(user, "isstop")));
        switch (extra) {
            case "opendoor":
                return allowed ? "dooropen" : "doorclose";
            case "ladderControlCmd":
                return allowed ? "laddercontrol" : "laddercontrolerror";
            case "registerFaceKey":
                return allowed ? "registerFaceKey" : null;
            case "addCard":
                if (allowed) {
                    Db.insert("cards", "mac", Db.s(door, "mac"), "uid", from, "command", content == null ? "" : content,
                            "addtime", Backend.now());
                }
                return allowed ? "addCard" : null;
            default:
                return null;
        }
    }
}

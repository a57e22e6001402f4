// Backend stand-in paths for houses, villages, visitors and passes.
// Approving a house or a pass is the property's work outside the app: seed.json holds approved ones.
package stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class HouseApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE = 10;

    private HouseApi() {
    }

    static void register() {
        // houses: the user's list and the switch (MyHouseActivity)
        Backend.route("/menjin.php/fwapi/mylist", r -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> h : Db.where("houses", "uid", r.p("uid"))) {
                Map<String, Object> row = room(Db.s(h, "fwid"));
                row.put("zt", Db.s(h, "zt"));
                row.put("isxz", Db.s(h, "isxz"));
                row.put("usertype", Db.s(h, "identity"));
                data.add(row);
            }
            return Backend.obj("page", 1, "data", data);
        });
        Backend.route("/menjin.php/fwapi/qhfw", r -> {
            Map<String, Object> h = Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"), "zt", "1");
            if (h == null) {
                return Backend.obj("msg", "error");
            }
            for (Map<String, Object> o : Db.where("houses", "uid", r.p("uid"))) {
                o.put("isxz", o == h ? "1" : "0");
            }
            return Backend.obj("msg", "success", "isstop", Db.s(Db.first("users", "uid", r.p("uid")), "isstop"));
        });
        // the pickers: city, village, building, unit, room (SearchCityAreaActivity, SelectRoomActivity)
        Backend.route("/menjin.php/fwapi/fwaddcitylist", r -> list("cities", "", "city", "cityid", "city"));
        Backend.route("/menjin.php/fwapi/searchcity", r -> list("cities", r.p("key"), "city", "cityid", "city"));
        Backend.route("/menjin.php/fwapi/fwaddxqlist", r -> list("villages", "", "xqname", "xqid", "xqname", "cityid", r.p("cityid")));
        Backend.route("/menjin.php/fwapi/searchxq", r -> list("villages", r.p("key"), "xqname", "xqid", "xqname", "cityid", r.p("cityid")));
        Backend.route("/menjin.php/fwapi/fwaddxqloulist", r -> list("buildings", "", "louname", "louid", "louname", "xqid", r.p("xqid")));
        Backend.route("/menjin.php/fwapi/fwaddxqdylist", r -> list("units", "", "dyname", "dyid", "dyname", "louid", r.p("louid")));
        Backend.route("/menjin.php/fwapi/loufwlist", r -> list("rooms", "", "bianhao", "fwid", "bianhao", "louid", r.p("louid")));
        Backend.route("/menjin.php/fwapi/dyfwlist", r -> list("rooms", "", "bianhao", "fwid", "bianhao", "dyid", r.p("dyid")));
        // authentication of a house (AddHouseActivity): the owner check, then the request, which waits for review
        Backend.route("/menjin.php/fwapi/ishaveyezhu", r ->
                Backend.obj("msg", Db.first("houses", "fwid", r.p("fwid"), "identity", "1", "zt", "1") != null ? "yes" : "no"));
        Backend.route("/menjin.php/fwapi/fwrenzheng", r -> {
            if (Db.first("users", "uid", r.p("appuid")) == null || Db.first("rooms", "fwid", r.p("fwid")) == null
                    || r.p("username").isEmpty() || r.p("mobile").isEmpty() || r.p("sfz").isEmpty()) {
                return Backend.obj("msg", "error");
            }
            for (Map<String, Object> h : Db.where("houses", "uid", r.p("appuid"), "fwid", r.p("fwid"))) {
                if (!Db.s(h, "zt").equals("2")) {
                    return Backend.obj("msg", "yirenzheng");
                }
            }
            if (r.p("usertype").equals("3") && (r.p("zustart").isEmpty() || r.p("zuend").isEmpty()
                    || Long.parseLong(r.p("zustart")) > Long.parseLong(r.p("zuend")))) {
                return Backend.obj("msg", "error");
            }
            Db.insert("houses", "uid", r.p("appuid"), "fwid", r.p("fwid"), "zt", "0", "isxz", "0", "iszhu", "0",
                    "usertype", "v", "identity", r.p("usertype"), "name", r.p("username"), "mobile", r.p("mobile"),
                    "sfz", r.p("sfz"), "zustart", r.p("zustart"), "zuend", r.p("zuend"));
            return Backend.obj("msg", "success");
        });

        // visitor passwords (VisitorActivity, AddVisitorActivity); a password past its end is no longer valid
        Backend.route("/menjin.php/fkapi/fklist", r -> {
            List<Object> data = new ArrayList<>();
            long now = Long.parseLong(Backend.now());
            for (Map<String, Object> v : Db.where("visitors", "uid", r.p("uid"), "fwid", r.p("fwid"))) {
                if (Long.parseLong(Db.s(v, "endtime")) < now) {
                    v.put("zt", "2");
                }
                data.add(0, v);
            }
            return Backend.obj("data", data);
        });
        Backend.route("/menjin.php/fkapi/fkadd", r -> {
            long hours = r.p("yxtime").matches("\\d+") ? Long.parseLong(r.p("yxtime")) : 0;
            if (!r.p("mobile").matches("1\\d{10}") || hours <= 0
                    || Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"), "zt", "1") == null) {
                return Backend.obj("msg", "error");
            }
            String password;
            do {
                password = String.format("%06d", RANDOM.nextInt(1000000));
            } while (Db.first("visitors", "fwid", r.p("fwid"), "password", password, "zt", "1") != null);
            long start = Long.parseLong(Backend.now());
            Map<String, Object> v = Db.insert("visitors", "uid", r.p("uid"), "fwid", r.p("fwid"), "xqid", r.p("xqid"),
                    "password", password, "starttime", String.valueOf(start), "endtime", String.valueOf(start + hours * 3600),
                    "fkmobile", r.p("mobile"), "zt", "1");
            return Backend.obj("msg", "success", "data", v);
        });
        Backend.route("/menjin.php/fkapi/upzt", r -> {
            Map<String, Object> v = Db.first("visitors", "id", r.p("id"));
            if (v == null) {
                return Backend.obj("msg", "error");
            }
            v.put("zt", "0");
            return Backend.obj("msg", "success");
        });
        // the shared link, which the visitor opens
        Backend.route("/menjin.php/fkapi/mima", r -> {
            Map<String, Object> v = Db.first("visitors", "id", r.p("fkid"), "zt", "1");
            return v == null ? "<html><body>该访客密码已失效</body></html>"
                    : "<html><body>访客开门密码：" + Db.s(v, "password") + "<br>有效期至："
                    + day(Long.parseLong(Db.s(v, "endtime")) * 1000) + "</body></html>";
        });

        // electronic pass (PassCheckActivity, EPassCheckActivity, ModifyTripActivity, SearchCompanyActivity)
        Backend.route("/menjin.php/fangkongapi/ishavetxz", r -> {
            Map<String, Object> p = Db.first("passes", "appuid", r.p("appuid"), "fwid", r.p("fwid"));
            if (p == null) {
                Map<String, Object> h = Db.first("houses", "uid", r.p("appuid"), "fwid", r.p("fwid"));
                return Backend.obj("msg", "nofind", "data", Backend.obj("username", Db.s(h, "name"), "sfz", Db.s(h, "sfz")));
            }
            String zt = Db.s(p, "zt");
            return Backend.obj("msg", zt.equals("1") ? "ok" : zt.equals("2") ? "refuse" : "wait",
                    "data", Backend.obj("txzid", Db.s(p, "id")));
        });
        Backend.route("/menjin.php/fangkongapi/addtxz", r -> {
            Backend.Upload photo = r.files.get("file");
            if (photo == null || Db.first("houses", "uid", r.p("appuid"), "fwid", r.p("fwid"), "zt", "1") == null
                    || (r.p("type").equals("2") && Db.first("companies", "id", r.p("qyid")) == null)) {
                return Backend.obj("msg", "error");
            }
            if (Db.first("passes", "appuid", r.p("appuid"), "fwid", r.p("fwid")) != null) {
                return Backend.obj("msg", "yishenqing");
            }
            Db.insert("passes", "appuid", r.p("appuid"), "fwid", r.p("fwid"), "xqid", r.p("xqid"), "type", r.p("type"),
                    "qyid", r.p("type").equals("2") ? r.p("qyid") : "", "pic", Backend.store(photo), "zt", "0", "jczt", "0", "tiwen", "");
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/fangkongapi/istxinfo", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"));
            if (p == null) {
                return Backend.obj("msg", "error");
            }
            return Backend.obj("msg", Db.s(p, "zt").equals("1") && !Db.s(p, "jczt").equals("2") ? "ok" : "no",
                    "xqname", Db.s(Db.first("villages", "xqid", Db.s(p, "xqid")), "xqname"),
                    "nexttime", day(System.currentTimeMillis()), "jczt", Db.s(p, "jczt"));
        });
        // going out is recorded when the pass is shown at the gate; coming in records the temperature
        Backend.route("/menjin.php/fangkongapi/chushowjilu", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"), "zt", "1", "jczt", "0");
            if (p == null) {
                return Backend.obj("msg", "error");
            }
            p.put("jczt", "1");
            Db.insert("passrecords", "txzid", Db.s(p, "id"), "kind", "out", "time", Backend.now());
            return Backend.obj("msg", "success", "data", show(p));
        });
        Backend.route("/menjin.php/fangkongapi/jinshow", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"), "zt", "1");
            return p == null ? Backend.obj("msg", "error") : Backend.obj("msg", "success", "data", show(p));
        });
        Backend.route("/menjin.php/fangkongapi/jinjilu", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"), "zt", "1", "jczt", "1");
            if (p == null || !r.p("tiwen").matches("\\d{2}(\\.\\d)?")) {
                return Backend.obj("msg", "error");
            }
            p.put("jczt", "0");
            p.put("tiwen", r.p("tiwen"));
            Db.insert("passrecords", "txzid", Db.s(p, "id"), "kind", "in", "tiwen", r.p("tiwen"), "time", Backend.now());
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/fangkongapi/edittxz", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"));
            if (p == null) {
                return Backend.obj("msg", "error");
            }
            Map<String, Object> data = Backend.obj("type", Db.s(p, "type"));
            Map<String, Object> c = Db.first("companies", "id", Db.s(p, "qyid"));
            if (c != null) {
                data.put("qyid", Db.s(c, "id"));
                data.put("company", Db.s(c, "company"));
            }
            return Backend.obj("msg", "success", "data", data);
        });
        // a changed trip is reviewed again
        Backend.route("/menjin.php/fangkongapi/doedittxz", r -> {
            Map<String, Object> p = Db.first("passes", "id", r.p("txzid"));
            if (p == null || !r.p("type").matches("[12]")
                    || (r.p("type").equals("2") && Db.first("companies", "id", r.p("qyid")) == null)) {
                return Backend.obj("msg", "error");
            }
            p.put("type", r.p("type"));
            p.put("qyid", r.p("type").equals("2") ? r.p("qyid") : "");
            p.put("zt", "0");
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/fangkongapi/qyselect", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> c : Db.where("companies")) {
                if (Db.s(c, "company").contains(r.p("key"))) {
                    all.add(Backend.obj("id", Db.s(c, "id"), "company", Db.s(c, "company")));
                }
            }
            int page = r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
            int from = Math.min(all.size(), (page - 1) * PAGE);
            return Backend.obj("page", Math.max(1, (all.size() + PAGE - 1) / PAGE),
                    "data", all.subList(from, Math.min(all.size(), from + PAGE)));
        });
    }

    /** Rows of a table, filtered by the alternating keys and values and by a name containing key, as id/name pairs. */
    private static Map<String, Object> list(String table, String key, String nameField, String idKey, String nameKey,
                                            String... kv) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : Db.where(table, kv)) {
            if (Db.s(row, nameField).contains(key)) {
                Map<String, Object> o = Backend.obj(idKey, Db.s(row, idKey), nameKey, Db.s(row, nameKey));
                if (table.equals("buildings")) {
                    o.put("isdanyuan", Db.s(row, "isdanyuan"));
                }
                data.add(o);
            }
        }
        return Backend.obj("page", 1, "data", data);
    }

    /** A room with its city, village, building and unit; a building without units gives no unit keys. */
    private static Map<String, Object> room(String fwid) {
        Map<String, Object> room = Db.first("rooms", "fwid", fwid);
        Map<String, Object> village = Db.first("villages", "xqid", Db.s(room, "xqid"));
        Map<String, Object> building = Db.first("buildings", "louid", Db.s(room, "louid"));
        Map<String, Object> o = Backend.obj("fwid", fwid, "bianhao", Db.s(room, "bianhao"),
                "cityid", Db.s(village, "cityid"), "city", Db.s(Db.first("cities", "cityid", Db.s(village, "cityid")), "city"),
                "xqid", Db.s(village, "xqid"), "xqname", Db.s(village, "xqname"),
                "louid", Db.s(building, "louid"), "louname", Db.s(building, "louname"), "isdanyuan", Db.s(building, "isdanyuan"));
        if (!Db.s(room, "dyid").isEmpty()) {
            o.put("dyid", Db.s(room, "dyid"));
            o.put("dyname", Db.s(Db.first("units", "dyid", Db.s(room, "dyid")), "dyname"));
        }
        return o;
    }

    /** What the pass shows at the gate. */
    private static Map<String, Object> show(Map<String, Object> p) {
        Map<String, Object> room = room(Db.s(p, "fwid"));
        Map<String, Object> h = Db.first("houses", "uid", Db.s(p, "appuid"), "fwid", Db.s(p, "fwid"));
        Map<String, Object> o = Backend.obj("nexttime", day(System.currentTimeMillis()), "xqname", room.get("xqname"),
                "xqinfo", "" + room.get("louname") + (room.containsKey("dyname") ? room.get("dyname") : "") + room.get("bianhao"),
                "username", Db.s(h, "name"), "type", Db.s(p, "type"), "tiwen", Db.s(p, "tiwen"));
        if (!Db.s(p, "pic").isEmpty()) {
            o.put("pic", Db.s(p, "pic"));
        }
        Map<String, Object> c = Db.first("companies", "id", Db.s(p, "qyid"));
        if (c != null) {
            o.put("company", Db.s(c, "company"));
        }
        return o;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}

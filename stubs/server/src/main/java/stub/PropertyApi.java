// Backend stand-in paths for notices, bills, the alarm, the help page and repairs.
// The alarm commands nothing: it records the request, and is cancelled with the user's login password.
// Dispatching a repair to a provider ("1") and marking it handled ("2") is the property's work outside the app.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class PropertyApi {

    private static final int PAGE = 10;

    private PropertyApi() {
    }

    static void register() {
        // notices of the village, or of the user's building and unit (PropertyActivity, PropertyDetailActivity)
        Backend.route("/menjin.php/wyfwapi/tongzilist", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : Db.where("notices", "xqid", r.p("xqid"))) {
                if (within(n, "louid", r.p("louid")) && within(n, "dyid", r.p("dyid"))) {
                    rows.add(Backend.obj("id", Db.s(n, "id"), "title", Db.s(n, "title"), "content", Db.s(n, "content"),
                            "addtime", Db.s(n, "addtime")));
                }
            }
            return page(rows, r);
        });
        Backend.route("/menjin.php/wyfwapi/tongzidetail", r -> {
            Map<String, Object> n = Db.first("notices", "id", r.p("id"));
            return n == null ? Backend.obj("msg", "error") : Backend.obj("msg", "success", "data", Backend.obj("id", Db.s(n, "id"),
                    "title", Db.s(n, "title"), "content", Db.s(n, "content"), "addtime", Db.s(n, "addtime")));
        });
        // the property fee bills of a room (PropertyCheckActivity)
        Backend.route("/menjin.php/wyfeiapi/zhangdan", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> b : Db.where("bills", "fwid", r.p("fwid"))) {
                rows.add(Backend.obj("id", Db.s(b, "id"), "fwid", Db.s(b, "fwid"), "starttime", Db.s(b, "starttime"),
                        "endtime", Db.s(b, "endtime"), "jg", Db.s(b, "jg"), "addtime", Db.s(b, "addtime")));
            }
            return page(rows, r);
        });

        // the alarm (ReportActivity)
        Backend.route("/menjin.php/baojinapi/call", r -> {
            if (Db.first("users", "uid", r.p("appuid")) == null) {
                return Backend.obj("msg", "error");
            }
            if (Db.first("houses", "uid", r.p("appuid"), "fwid", r.p("fwid"), "zt", "1") == null) {
                return Backend.obj("msg", "no_bind");
            }
            Map<String, Object> open = Db.first("alarms", "appuid", r.p("appuid"), "fwid", r.p("fwid"), "zt", "1");
            if (open != null) {
                return Backend.obj("msg", "yibaojing", "bjid", Db.s(open, "id"));
            }
            Map<String, Object> a = Db.insert("alarms", "appuid", r.p("appuid"), "xqid", r.p("xqid"), "louid", r.p("louid"),
                    "dyid", r.p("dyid"), "fwid", r.p("fwid"), "zt", "1", "addtime", Backend.now());
            Backend.log("alarm " + Db.s(a, "id") + " raised by " + r.p("appuid") + " in room " + r.p("fwid"));
            return Backend.obj("msg", "success", "bjid", Db.s(a, "id"));
        });
        Backend.route("/menjin.php/baojinapi/iscall", r -> {
            Map<String, Object> user = Db.first("users", "uid", r.p("appuid"));
            if (user == null) {
                return Backend.obj("msg", "error");
            }
            Map<String, Object> a = Db.first("alarms", "id", r.p("bjid"), "appuid", r.p("appuid"), "zt", "1");
            if (a == null) {
                return Backend.obj("msg", "not_find");
            }
            if (!Db.s(user, "password").equals(r.p("password"))) {
                return Backend.obj("msg", "password_error");
            }
            a.put("zt", "0");
            Backend.log("alarm " + Db.s(a, "id") + " cancelled");
            return Backend.obj("msg", "success");
        });

        // the help page (HelpFeedbackActivity)
        Backend.route("/menjin.php/helpapi/index/bb/3", r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>帮助</title></head><body><h3>帮助</h3>");
            for (Map<String, Object> h : Db.table("help")) {
                html.append("<h4>").append(Db.s(h, "q")).append("</h4><p>").append(Db.s(h, "a")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });

        // repairs: the list, a new one with pictures, cancel, detail, the provider and its rating (OnlineRepailActivity ...)
        Backend.route("/menjin.php/wyfwapi/fwbxlist", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> b : Db.where("repairs", "uid", r.p("uid"))) {
                rows.add(Backend.obj("id", Db.s(b, "id"), "title", Db.s(b, "title"), "content", Db.s(b, "content"),
                        "addtime", Db.s(b, "addtime"), "zt", Db.s(b, "zt"), "fwsid", Db.s(b, "fwsid"),
                        "fwsmobile", Db.s(Db.first("providers", "fwsid", Db.s(b, "fwsid")), "mobile"),
                        "mobile", Db.s(b, "mobile"), "xqname", Db.s(village(Db.s(b, "fwid")), "xqname")));
            }
            return page(rows, r);
        });
        Backend.route("/menjin.php/Wyfwapi/addfwbx", r -> {
            if (Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"), "zt", "1") == null) {
                return Backend.obj("msg", "no_bind");
            }
            if (r.p("title").trim().isEmpty() || (r.p("content").trim().isEmpty() && r.files.isEmpty())) {
                return Backend.obj("msg", "error");
            }
            List<String> pics = new ArrayList<>();
            for (Backend.Upload u : r.files.values()) {
                pics.add(Backend.store(u).substring(1));
            }
            Map<String, Object> b = Db.insert("repairs", "uid", r.p("uid"), "fwid", r.p("fwid"), "title", r.p("title"),
                    "content", r.p("content"), "addtime", Backend.now(), "zt", "0", "fwsid", "", "linkname", r.p("linkname"),
                    "mobile", r.p("mobile"), "pic", String.join("&&", pics));
            return Backend.obj("msg", "success", "data", Backend.obj("id", Db.s(b, "id"), "title", Db.s(b, "title"),
                    "content", Db.s(b, "content"), "addtime", Db.s(b, "addtime"), "zt", "0"));
        });
        Backend.route("/menjin.php/Wyfwapi/qxdd", r -> {
            Map<String, Object> b = Db.first("repairs", "id", r.p("id"), "zt", "0");
            if (b == null) {
                return Backend.obj("msg", "error");
            }
            b.put("zt", "4");
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/Wyfwapi/fwbxdetail", r -> {
            Map<String, Object> b = Db.first("repairs", "id", r.p("id"));
            if (b == null) {
                return Backend.obj("msg", "error");
            }
            Map<String, Object> room = Db.first("rooms", "fwid", Db.s(b, "fwid"));
            Map<String, Object> p = Db.first("providers", "fwsid", Db.s(b, "fwsid"));
            Map<String, Object> data = Backend.obj("dizhi", Db.s(village(Db.s(b, "fwid")), "xqname")
                    + Db.s(Db.first("buildings", "louid", Db.s(room, "louid")), "louname")
                    + Db.s(Db.first("units", "dyid", Db.s(room, "dyid")), "dyname") + Db.s(room, "bianhao"),
                    "linkname", Db.s(b, "linkname"), "mobile", Db.s(b, "mobile"),
                    "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(Db.s(b, "addtime")) * 1000)),
                    "title", Db.s(b, "title"), "content", Db.s(b, "content"), "pic", Db.s(b, "pic"), "fwsid", Db.s(b, "fwsid"));
            if (p != null) {
                data.putAll(Backend.obj("fwsname", Db.s(p, "name"), "fwsstar", Math.round(Double.parseDouble(Db.s(p, "star"))),
                        "fwsjieshao", Db.s(p, "jieshao"), "fwsmobile", Db.s(p, "mobile"), "fwspic", Db.s(p, "pic")));
            }
            return Backend.obj("msg", "success", "data", data);
        });
        Backend.route("/menjin.php/Wyfwapi/fwsinfo", r -> {
            Map<String, Object> p = Db.first("providers", "fwsid", r.p("fwsid"));
            return p == null ? Backend.obj("msg", "error")
                    : Backend.obj("msg", "success", "data", Backend.obj("name", Db.s(p, "name"), "pic", Db.s(p, "pic")));
        });
        // a rating is taken once, for a handled repair of the user ("2"), which it closes ("3")
        Backend.route("/menjin.php/Wyfwapi/fwspj", r -> {
            Map<String, Object> b = Db.first("repairs", "id", r.p("fwbxid"), "uid", r.p("appuid"), "zt", "2", "fwsid", r.p("fwsid"));
            if (b == null) {
                return Backend.obj("msg", "error");
            }
            b.put("zt", "3");
            Db.insert("ratings", "fwbxid", r.p("fwbxid"), "fwsid", r.p("fwsid"), "star", r.p("star"), "content", r.p("content"),
                    "appuid", r.p("appuid"), "addtime", Backend.now());
            double sum = 0;
            List<Map<String, Object>> all = Db.where("ratings", "fwsid", r.p("fwsid"));
            for (Map<String, Object> x : all) {
                sum += Double.parseDouble(Db.s(x, "star"));
            }
            Db.first("providers", "fwsid", r.p("fwsid")).put("star", String.valueOf(sum / all.size()));
            return Backend.obj("msg", "success");
        });
    }

    /** A notice for the whole village leaves the field empty; otherwise it must be the user's. */
    private static boolean within(Map<String, Object> row, String key, String value) {
        return Db.s(row, key).isEmpty() || Db.s(row, key).equals(value);
    }

    private static Map<String, Object> village(String fwid) {
        return Db.first("villages", "xqid", Db.s(Db.first("rooms", "fwid", fwid), "xqid"));
    }

    /** The newest rows first, PAGE of them a page; "page" is the count of pages. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Backend.Req r) {
        rows.sort(Comparator.comparing((Map<String, Object> m) -> Db.s(m, "addtime")).reversed());
        int page = Math.max(1, Integer.parseInt("0" + r.p("page").replaceAll("\\D", "")));
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return Backend.obj("page", (rows.size() + PAGE - 1) / PAGE, "data", rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }
}

// Backend stand-in paths for the Me tab, settings, feedback, album, neighbours, the village chat group
// and its bans, and the vouchers page.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class MeApi {

    private static final int PAGE_SIZE = 10;
    private static final int MEMBER_PAGE_SIZE = 20;
    private static final String ALBUM_FILES = "/data/attachment/album/";

    private MeApi() {
    }

    static void register() {
        Backend.route("/api/menjin/setting.php", MeApi::setting);
        Backend.route("/api/menjin/member.php", r -> r.p("mod").equals("repass") ? repass(r) : logoff(r));
        Backend.route("/api/menjin/jianyi.php", r -> {
            if (r.p("content").trim().isEmpty()) {
                return Backend.obj("msg", "content_empty");
            }
            Db.insert("feedback", "content", r.p("content"), "addtime", Backend.now());
            return Backend.obj("msg", "success");
        });
        Backend.route("/api/menjin/jiayuan.php", MeApi::album);
        for (Map<String, Object> p : Db.table("album_photos")) {
            int rgb = Integer.parseInt(Db.s(p, "picid")) % 2 == 0 ? 0x6FA8DC : 0x93C47D;
            Backend.route(ALBUM_FILES + Db.s(p, "file"), r -> picture(rgb));
        }
        Backend.route("/api/menjin/neighbor.php", r -> neighbours(r, u -> true));
        Backend.route("/api/menjin/findneighbor.php", r -> neighbours(r,
                u -> Db.s(u, "name").contains(r.p("k")) || Db.s(u, "uid").equals(r.p("k"))));
        Backend.route("/api/menjin/qunmember.php", MeApi::groupMembers);
        // the forum's screens ask this path with "fusername"; the profile screen asks it with "uid"
        Backend.Route forumUserInfo = Backend.ROUTES.get("/api/menjin/userinfo.php");
        Backend.route("/api/menjin/userinfo.php", r -> r.params.containsKey("fusername") && forumUserInfo != null
                ? forumUserInfo.answer(r) : profile(r));
        Backend.route("/menjin.php/Imrong/userban", r -> {
            Map<String, Object> ban = Db.first("bans", "uid", r.p("appuid"), "xqid", r.p("pid"));
            return ban == null ? Backend.obj("code", 1, "msg", "未禁言")
                    : Backend.obj("code", 200, "msg", "已禁言", "data", Backend.obj("minute", Db.s(ban, "minute")));
        });
        Backend.route("/menjin.php/Imrong/adduserban", r -> admin(r.p("uid"), r.p("pid"), () -> {
            Db.table("bans").removeIf(b -> Db.s(b, "uid").equals(r.p("toid")) && Db.s(b, "xqid").equals(r.p("pid")));
            Db.insert("bans", "uid", r.p("toid"), "xqid", r.p("pid"), "minute", r.p("minute"), "addtime", Backend.now());
            return "禁言成功";
        }));
        Backend.route("/menjin.php/Imrong/moveban", r -> admin(r.p("uid"), r.p("pid"), () -> {
            Db.table("bans").removeIf(b -> Db.s(b, "uid").equals(r.p("appuid")) && Db.s(b, "xqid").equals(r.p("pid")));
            return "已解除禁言";
        }));
        Backend.route("/menjin.php/Imrong/movegroup", r -> admin(r.p("uid"), r.p("pid"), () -> {
            Db.insert("group_out", "uid", r.p("appuid"), "xqid", r.p("pid"));
            return "已移出群组";
        }));
        Backend.route("/api/android/wallet/hdquan.php", MeApi::vouchers);
    }

    private static Object setting(Backend.Req r) {
        Map<String, Object> user = Db.first("users", "uid", r.p("uid"));
        if (user == null) {
            return Backend.obj("msg", "uid_error");
        }
        for (String k : new String[]{"sightml", "name", "bio"}) {
            if (r.params.containsKey(k)) {
                user.put(k, r.p(k));
            }
        }
        return Backend.obj("msg", "success");
    }

    private static Object repass(Backend.Req r) {
        Map<String, Object> user = Db.first("users", "uid", r.p("uid"));
        if (user == null || !Db.s(user, "password").equals(r.p("oldpassword"))) {
            return Backend.obj("data", "old_error");
        }
        if (r.p("oldpassword").equals(r.p("newpassword"))) {
            return Backend.obj("data", "not_same");
        }
        user.put("password", r.p("newpassword"));
        return Backend.obj("data", "success");
    }

    /** Deletes the account with its houses; the phone may register again. */
    private static Object logoff(Backend.Req r) {
        if (!r.p("action").equals("logoff") || !Db.table("users").removeIf(u -> Db.s(u, "uid").equals(r.p("uid")))) {
            return Backend.obj("msg", "error");
        }
        Db.table("houses").removeIf(h -> Db.s(h, "uid").equals(r.p("uid")));
        return Backend.obj("msg", "success");
    }

    // ---- album: ac=self / other list a page of entries, upload adds one, up / op make a photo private / public, del deletes it

    private static Object album(Backend.Req r) throws Exception {
        String uid = r.p("username");
        switch (r.p("ac")) {
            case "upload":
                return upload(r);
            case "up":
            case "op":
            case "del": {
                Map<String, Object> photo = Db.first("album_photos", "picid", r.p("picid"), "uid", uid);
                if (photo == null) {
                    return Backend.obj("data", "error");
                }
                if (r.p("ac").equals("del")) {
                    Db.table("album_photos").remove(photo);
                    // an entry whose last photo is deleted goes with it
                    if (Db.where("album_photos", "albumid", Db.s(photo, "albumid")).isEmpty()) {
                        Db.table("albums").removeIf(a -> Db.s(a, "id").equals(Db.s(photo, "albumid")));
                    }
                } else {
                    photo.put("isclose", r.p("ac").equals("up") ? "1" : "0");
                }
                return Backend.obj("data", "success");
            }
            default:
                boolean self = r.p("ac").equals("self");
                List<Map<String, Object>> entries = new ArrayList<>();
                List<Map<String, Object>> albums = Db.where("albums", "uid", uid);
                albums.sort((a, b) -> Db.s(b, "dateline").compareTo(Db.s(a, "dateline")));
                for (Map<String, Object> a : albums) {
                    List<String> pics = new ArrayList<>(), ids = new ArrayList<>(), close = new ArrayList<>();
                    List<Map<String, Object>> photos = Db.where("album_photos", "albumid", Db.s(a, "id"));
                    for (Map<String, Object> p : photos) {
                        if (self || Db.s(p, "isclose").equals("0")) {
                            pics.add(Db.s(p, "file"));
                            ids.add(Db.s(p, "picid"));
                            close.add(Db.s(p, "isclose"));
                        }
                    }
                    // a neighbour sees no entry whose photos are all private
                    if (!photos.isEmpty() && pics.isEmpty()) {
                        continue;
                    }
                    Map<String, Object> e = Backend.obj("dateline", Db.s(a, "dateline"), "title", Db.s(a, "title"),
                            "pic", String.join(",", pics), "thumbpic", String.join(",", pics), "picids", String.join(",", ids));
                    if (self) {
                        e.put("isclose", String.join(",", close));
                    }
                    entries.add(e);
                }
                return page(entries, r.p("page"), PAGE_SIZE);
        }
    }

    private static Object upload(Backend.Req r) throws Exception {
        String uid = r.p("username");
        if (Db.first("users", "uid", uid) == null) {
            return Backend.obj("msg", "uid_error");
        }
        if (r.p("title").trim().isEmpty() && r.files.isEmpty()) {
            return Backend.obj("msg", "empty");
        }
        Map<String, Object> album = Db.insert("albums", "uid", uid, "title", r.p("title"),
                "dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (Backend.Upload u : r.files.values()) {
            String stored = Backend.store(u);
            String file = stored.substring(stored.lastIndexOf('/') + 1);
            Backend.route(ALBUM_FILES + file, q -> Backend.file(stored));
            Db.insert("album_photos", "picid", Backend.newId(), "albumid", Db.s(album, "id"), "uid", uid, "file", file,
                    "isclose", r.p("isclose").equals("1") ? "1" : "0");
        }
        return Backend.obj("msg", "success");
    }

    // ---- neighbours and the village chat group

    /** The village of the user's current approved house, or "". */
    private static String village(String uid) {
        Map<String, Object> fw = AccountApi.house(uid);
        return fw == null ? "" : Db.s(fw, "xqid");
    }

    /** Users with an approved house in the village, the given one left out, as the lists read them. */
    private static List<Map<String, Object>> members(String xqid, String except, Predicate<Map<String, Object>> match) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (xqid.isEmpty()) {
            return out;
        }
        for (Map<String, Object> u : Db.table("users")) {
            String uid = Db.s(u, "uid");
            Map<String, Object> fw = AccountApi.house(uid);
            if (uid.equals(except) || fw == null || !Db.s(fw, "xqid").equals(xqid) || !match.test(u)
                    || Db.first("group_out", "uid", uid, "xqid", xqid) != null) {
                continue;
            }
            out.add(Backend.obj("uid", Long.parseLong(uid), "name", Db.s(u, "name"),
                    "sex", Db.s(u, "gender").equals("1") ? "男" : "女", "age", Db.s(u, "age"),
                    "louname", Db.s(fw, "louname"), "dyname", Db.s(fw, "dyname"), "sightml", Db.s(u, "sightml")));
        }
        return out;
    }

    private static Object neighbours(Backend.Req r, Predicate<Map<String, Object>> match) {
        return page(members(village(r.p("uid")), r.p("uid"), match), r.p("page"), PAGE_SIZE);
    }

    private static Object groupMembers(Backend.Req r) {
        List<Map<String, Object>> all = members(r.p("xqid"), "", u -> true);
        Map<String, Object> reply = page(all, r.p("page"), MEMBER_PAGE_SIZE);
        reply.put("totalnum", String.valueOf(all.size()));
        return reply;
    }

    /** A user's profile, as JSON text in "msg". */
    private static Object profile(Backend.Req r) {
        Map<String, Object> u = Db.first("users", "uid", r.p("uid"));
        if (u == null) {
            return Backend.obj("msg", null);
        }
        Map<String, Object> fw = AccountApi.house(r.p("uid"));
        Map<String, Object> p = Backend.obj("name", Db.s(u, "name"), "birthyear", Db.s(u, "birthyear"),
                "sightml", Db.s(u, "sightml"), "gender", Db.s(u, "gender"));
        if (fw != null) {
            p.put("xqname", Db.s(fw, "xqname"));
            p.put("louname", Db.s(fw, "louname"));
            p.put("dyname", Db.s(fw, "dyname"));
        }
        return Backend.obj("msg", Backend.GSON.toJson(p));
    }

    /** Runs a group admin's action: the user must manage the group (the user's "imqun" list, with a house there). */
    private static Object admin(String uid, String xqid, java.util.function.Supplier<String> action) {
        Map<String, Object> u = Db.first("users", "uid", uid);
        if (!village(uid).equals(xqid) || u == null || !Db.s(u, "imqun").contains("\"" + xqid + "\"")) {
            return Backend.obj("code", 0, "msg", "没有权限");
        }
        return Backend.obj("code", 200, "msg", action.get());
    }

    private static Object vouchers(Backend.Req r) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的奖券</title></head><body><h3>我的奖券</h3>");
        List<Map<String, Object>> mine = Db.where("vouchers", "uid", r.p("uid"));
        for (Map<String, Object> v : mine) {
            b.append("<p>").append(Db.s(v, "title")).append(" ￥").append(Db.s(v, "jine"))
                    .append("，有效期至 ").append(Db.s(v, "endtime")).append("</p>");
        }
        if (mine.isEmpty()) {
            b.append("<p>暂无奖券</p>");
        }
        return b.append("</body></html>").toString();
    }

    /** One page of rows, with "countpage", the number of pages. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, String page, int size) {
        int p = Math.max(1, page.matches("\\d+") ? Integer.parseInt(page) : 1);
        return Backend.obj("countpage", Math.max(1, (rows.size() + size - 1) / size),
                "data", rows.subList(Math.min(rows.size(), (p - 1) * size), Math.min(rows.size(), p * size)));
    }

    private static byte[] picture(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

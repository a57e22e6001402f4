// Backend stand-in paths for the main screen and the home page: the home page's banners, featured
// events, recommended news and new-notice flag, the property's phones, the new-news check, the app's latest
// version (the "versions" table; the newest row wins), the shop's sign-in token, and the pushed door opening.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class MainApi {

    private MainApi() {
    }

    static void register() {
        Backend.route("/menjin.php/Syappapi/index", MainApi::home);
        Backend.route("/menjin.php/wyfwapi/contact", r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> p : Db.where("phones", "xqid", r.p("xqid"))) {
                data.add(Backend.obj("mobile", Db.s(p, "mobile")));
            }
            return data.isEmpty() ? Backend.obj("msg", "no") : Backend.obj("data", data);
        });
        Backend.route("/api/menjin/isnewsmsg.php", r -> {
            for (Map<String, Object> n : Db.where("news", "city", r.p("city"))) {
                if (num(n, "addtime") > num(r.params, "time")) {
                    return Backend.obj("msg", "have");
                }
            }
            return Backend.obj("msg", "no");
        });
        Backend.route("/menjin.php/appapi/version", r -> Db.table("versions").stream()
                .max(Comparator.comparingInt(v -> Integer.parseInt(Db.s(v, "version")))).orElse(null));
        Backend.route("/xiaomits/kaimen.php", r -> {
            Backend.log("push door opening to " + r.p("alias"));
            return Backend.obj("msg", "success");
        });
        Backend.route("/api/v1/index/authToken", r -> Db.first("users", "uid", r.p("uid")) == null
                ? Backend.obj("data", "") : Backend.obj("data", UUID.randomUUID().toString()));
        Backend.route("/h5/index.html", r -> "<html><head><title>商圈</title></head><body><h3>商圈</h3></body></html>");
        for (Map<String, Object> b : Db.table("banners")) {
            Backend.route("/" + Db.s(b, "pic"), r -> picture(0xF2994A));
            if (!Db.s(b, "url").isEmpty()) {
                Backend.route(Db.s(b, "url").replaceFirst("^https?://[^/]*", ""), r -> "<html><head><title>"
                        + Db.s(b, "title") + "</title></head><body><h3>" + Db.s(b, "title") + "</h3><p>"
                        + Db.s(b, "content") + "</p></body></html>");
            }
        }
        Backend.route("/Uploads/2020-01-16/5e200ccb3677c.jpg", r -> picture(0x56CCF2));
        Backend.route("/Uploads/2020-01-16/5e200cd204f32.jpg", r -> picture(0x6FCF97));
    }

    /** The home page: banners and events of the village, recommended news of its city, and a notice newer than time. */
    private static Object home(Backend.Req r) {
        Map<String, Object> village = Db.first("villages", "xqid", r.p("xqid"));
        Map<String, Object> city = village == null ? null : Db.first("cities", "cityid", Db.s(village, "cityid"));
        String wynotice = "no";
        for (Map<String, Object> n : Db.where("notices", "xqid", r.p("xqid"))) {
            boolean mine = (Db.s(n, "louid").isEmpty() || Db.s(n, "louid").equals(r.p("louid")))
                    && (Db.s(n, "dyid").isEmpty() || Db.s(n, "dyid").equals(r.p("dyid")));
            if (mine && num(n, "addtime") > num(r.params, "time")) {
                wynotice = "yes";
            }
        }
        List<Map<String, Object>> addata = new ArrayList<>();
        for (Map<String, Object> b : Db.where("banners", "xqid", r.p("xqid"))) {
            addata.add(Backend.obj("id", Db.s(b, "id"), "adid", Db.s(b, "adid"), "pic", Db.s(b, "pic"), "url", Db.s(b, "url")));
        }
        List<Map<String, Object>> hddata = new ArrayList<>();
        for (Map<String, Object> e : Db.where("events", "xqid", r.p("xqid"))) {
            hddata.add(Backend.obj("id", Db.s(e, "id"), "name", Db.s(e, "name"), "cover", Db.s(e, "cover"),
                    "starttime", Db.s(e, "starttime"), "endtime", Db.s(e, "endtime"), "isaddphone", Db.s(e, "isaddphone"),
                    "xgnum", (int) num(e, "xgnum"), "type", Db.s(e, "type")));
        }
        List<Map<String, Object>> newdata = new ArrayList<>();
        for (Map<String, Object> n : Db.where("news", "city", city == null ? "" : Db.s(city, "city"), "istj", "1")) {
            newdata.add(Backend.obj("id", Db.s(n, "id"), "nid", Db.s(n, "nid"), "title", Db.s(n, "title"),
                    "newsnick", Db.s(n, "newsnick"), "addtime", Db.s(n, "addtime"), "thumbimg", "", "showtype", 1));
        }
        return Backend.obj("wynotice", wynotice, "addata", addata, "hddata", hddata, "newdata", newdata);
    }

    /** A whole number of a row (seed numbers read back as 2.0), 0 when absent. */
    private static long num(Map<String, ?> row, String key) {
        Object v = row.get(key);
        return (long) Double.parseDouble("0" + (v == null ? "" : v));
    }

    private static byte[] picture(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(320, 190, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 320, 190);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

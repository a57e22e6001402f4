// Backend stand-in paths for events, orders, addresses, payment.
// Events, sign-ups, comments, delivery addresses and orders are kept in tables; an order goes from 1 (to pay)
// to 2 (to receive, goods sent) or 3 (to use) when paid, and to 4 (complete) on receipt or redemption.
// An unpaid order lapses ORDER_TIMEOUT seconds after it was made. The payment notify answer decides from what
// the Alipay client reports (resultStatus 9000 and the order's number and amount); nothing is charged.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class EventApi {

    static final long ORDER_TIMEOUT = 30 * 60;
    private static final int PAGE_SIZE = 10;
    private static final int ADDRESS_LIMIT = 10;

    private EventApi() {
    }

    static void register() {
        Backend.route("/menjin.php/hdhtapi/lists", r -> page(Db.where("events", "xqid", r.p("xqid")), r, EventApi::event));
        Backend.route("/menjin.php/hdhtapi/hdshow", EventApi::eventPage);
        Backend.route("/menjin.php/hdhtapi/sharehdshow", EventApi::eventPage);
        Backend.route("/menjin.php/hdhtapi/isbm", r -> Backend.obj("msg",
                Db.first("event_signups", "hdid", r.p("id"), "appuid", r.p("appuid")) != null ? "yes" : "no"));
        Backend.route("/menjin.php/hdhtapi/hdbm", EventApi::signUp);
        Backend.route("/menjin.php/hdhtapi/hdpllist", r -> page(newestFirst(Db.where("event_comments", "hdid", r.p("id"))), r,
                c -> Backend.obj("id", Db.s(c, "id"), "appuid", Db.s(c, "appuid"), "name", Db.s(c, "name"),
                        "content", Db.s(c, "content"), "addtime", Db.s(c, "addtime"))));
        Backend.route("/menjin.php/hdhtapi/addhdpl", r -> {
            Map<String, Object> user = Db.first("users", "uid", r.p("appuid"));
            if (user == null || Db.first("events", "id", r.p("id")) == null || r.p("content").trim().isEmpty()) {
                return Backend.obj("msg", "error");
            }
            Db.insert("event_comments", "hdid", r.p("id"), "appuid", r.p("appuid"), "name", Db.s(user, "name"),
                    "content", r.p("content").trim(), "addtime", Backend.now());
            return Backend.obj("msg", "success");
        });

        Backend.route("/menjin.php/hdhtapi/ordershow", EventApi::orderShow);
        Backend.route("/menjin.php/hdhtapi/douserorder", EventApi::makeOrder);
        Backend.route("/menjin.php/hdhtapi/userorderlist", r -> {
            List<Map<String, Object>> orders = r.p("zt").isEmpty() ? Db.where("orders", "appuid", r.p("appuid"))
                    : Db.where("orders", "appuid", r.p("appuid"), "zt", r.p("zt"));
            return page(newestFirst(orders), r, EventApi::orderRow);
        });
        Backend.route("/menjin.php/hdhtapi/orderdetail", r -> {
            Map<String, Object> o = Db.first("orders", "id", r.p("id"));
            if (o == null) {
                return Backend.obj("msg", "error");
            }
            Map<String, Object> e = Db.first("events", "id", Db.s(o, "hdid"));
            Map<String, Object> d = Backend.obj("zt", Db.s(o, "zt"), "name", Db.s(o, "name"), "mobile", Db.s(o, "mobile"),
                    "dizhi", Db.s(o, "dizhi"), "sjname", Db.s(e, "sjname"), "address", Db.s(e, "sjaddress"),
                    "contact", Db.s(e, "sjtel"), "orderid", Db.s(o, "orderid"), "addtime", Db.s(o, "addtime"),
                    "zhifutime", Db.s(o, "zhifutime"), "hdid", Db.s(o, "hdid"), "hdname", Db.s(e, "name"),
                    "sjmoney", Db.s(e, "sjmoney"), "num", Db.s(o, "num"), "zfmoney", Db.s(o, "zfmoney"));
            return Backend.obj("msg", "success", "data", Backend.GSON.toJson(d));
        });
        // confirm receipt (2) or redeem (3): the order is complete
        Backend.route("/menjin.php/hdhtapi/hexiao", r -> {
            Map<String, Object> o = Db.first("orders", "id", r.p("id"));
            if (o == null || !(Db.s(o, "zt").equals("2") || Db.s(o, "zt").equals("3"))) {
                return Backend.obj("msg", "error");
            }
            o.put("zt", "4");
            o.put("wctime", Backend.now());
            return Backend.obj("msg", "success");
        });

        Backend.route("/menjin.php/zfaliapi/app_pay", r -> {
            Map<String, Object> o = payable(r.p("orderid"));
            if (o == null || lapsed(o)) {
                return Backend.obj("msg", o == null ? "error" : "chaoshi");
            }
            String biz = Backend.GSON.toJson(Backend.obj("out_trade_no", Db.s(o, "orderid"), "total_amount",
                    Db.s(o, "zfmoney"), "subject", Db.s(Db.first("events", "id", Db.s(o, "hdid")), "title"),
                    "product_code", "QUICK_MSECURITY_PAY"));
            // The order string carries no sign or sign_type parameter, unlike an Alipay app-pay
            // order string, which the server must sign before the Alipay SDK can use it.
            return Backend.obj("msg", "success", "data", "app_id=lingtong&biz_content="
                    + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + URLEncoder.encode(time(Backend.now()), StandardCharsets.UTF_8) + "&version=1.0");
        });
        Backend.route("/menjin.php/zfaliapi/tbnotify", EventApi::alipayNotify);
        Backend.route("/menjin.php/zfapi/wxmsg", r -> {
            Map<String, Object> o = payable(r.p("orderid"));
            if (o == null || lapsed(o)) {
                return Backend.obj("success", "0", "msg", o == null ? "error" : "chaoshi");
            }
            // The sign is left empty and prepayid is built from the order number, whereas WeChat
            // Pay's app request needs a prepay id from WeChat Pay and a server-computed signature.
            Map<String, Object> code = Backend.obj("appid", "lingtong", "partnerid", "lingtong",
                    "prepayid", "wx" + Db.s(o, "orderid"), "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", Backend.now(), "sign", "");
            return Backend.obj("success", "1", "pay_code", Backend.GSON.toJson(code));
        });
        Backend.route("/menjin.php/zfapi/zfresult", r -> {
            Map<String, Object> o = Db.first("orders", "orderid", r.p("orderid"));
            return Backend.obj("msg", o != null && !Db.s(o, "zt").equals("1") ? "success" : "fail");
        });

        Backend.route("/menjin.php/hdhtapi/usershdzlist", r -> {
            List<Map<String, Object>> list = new ArrayList<>(Db.where("addresses", "appuid", r.p("appuid")));
            list.sort(Comparator.comparing(a -> !Db.s(a, "ismoren").equals("1")));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> a : list) {
                data.add(Backend.obj("id", Db.s(a, "id"), "appuid", Db.s(a, "appuid"), "s", Db.s(a, "s"), "c", Db.s(a, "c"),
                        "q", Db.s(a, "q"), "dizhi", Db.s(a, "dizhi"), "ismoren", Db.s(a, "ismoren")));
            }
            return Backend.obj("data", data);
        });
        Backend.route("/menjin.php/hdhtapi/usershdzadd", r -> {
            if (r.p("s").isEmpty() || r.p("dizhi").trim().isEmpty() || Db.first("users", "uid", r.p("appuid")) == null) {
                return Backend.obj("msg", "not_empty");
            }
            List<Map<String, Object>> mine = Db.where("addresses", "appuid", r.p("appuid"));
            if (mine.size() >= ADDRESS_LIMIT) {
                return Backend.obj("msg", "limit");
            }
            Db.insert("addresses", "appuid", r.p("appuid"), "s", r.p("s"), "c", r.p("c"), "q", r.p("q"),
                    "dizhi", r.p("dizhi").trim(), "ismoren", mine.isEmpty() ? "1" : "0");
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/hdhtapi/usershdzdel", r ->
                Backend.obj("msg", Db.table("addresses").removeIf(a -> Db.s(a, "id").equals(r.p("id"))) ? "success" : "error"));
        Backend.route("/menjin.php/hdhtapi/setmoren", r -> {
            Map<String, Object> a = Db.first("addresses", "id", r.p("id"), "appuid", r.p("appuid"));
            if (a == null) {
                return Backend.obj("msg", "error");
            }
            if (r.p("zt").equals("1")) {
                Db.where("addresses", "appuid", r.p("appuid")).forEach(x -> x.put("ismoren", "0"));
            }
            a.put("ismoren", r.p("zt").equals("1") ? "1" : "0");
            return Backend.obj("msg", "success");
        });

        for (Map<String, Object> e : Db.table("events")) {
            Backend.route("/" + Db.s(e, "cover"), r -> picture(0x8FC1E8));
        }
    }

    /** One page of rows: "page" is the number of pages, as the lists read it. */
    private static Object page(List<Map<String, Object>> rows, Backend.Req r, java.util.function.Function<Map<String, Object>, Object> f) {
        int page = Math.max(1, r.p("page").matches("\\d+") ? Integer.parseInt(r.p("page")) : 1);
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            data.add(f.apply(rows.get(i)));
        }
        return Backend.obj("page", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE), "data", data);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        java.util.Collections.reverse(l);
        l.sort(Comparator.comparing((Map<String, Object> x) -> Long.parseLong(Db.s(x, "addtime"))).reversed());
        return l;
    }

    private static Object event(Map<String, Object> e) {
        return Backend.obj("id", Db.s(e, "id"), "name", Db.s(e, "name"), "cover", Db.s(e, "cover"),
                "starttime", Db.s(e, "starttime"), "endtime", Db.s(e, "endtime"), "isaddphone", Db.s(e, "isaddphone"),
                "xgnum", stock(e), "type", Db.s(e, "type"));
    }

    /** The event's page, shown in the detail screen's WebView and shared as a link. */
    private static Object eventPage(Backend.Req r) {
        Map<String, Object> e = Db.first("events", "id", r.p("id"));
        if (e == null) {
            return "<html><body>活动不存在</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + Db.s(e, "name") + "</h2><p>"
                + time(Db.s(e, "starttime")) + " 至 " + time(Db.s(e, "endtime")) + "</p><p>" + Db.s(e, "jieshao")
                + "</p></body></html>";
    }

    private static Object signUp(Backend.Req r) {
        Map<String, Object> e = Db.first("events", "id", r.p("id"));
        if (e == null || Db.first("users", "uid", r.p("appuid")) == null || !Db.s(e, "type").equals("1")
                || Db.s(e, "isaddphone").equals("0") || ended(e)) {
            return Backend.obj("msg", "error");
        }
        if (Db.s(e, "isaddphone").equals("1") && !r.p("tel").matches("1\\d{10}")) {
            return Backend.obj("msg", "tel_error");
        }
        if (Db.first("event_signups", "hdid", r.p("id"), "appuid", r.p("appuid")) != null) {
            return Backend.obj("msg", "repeat");
        }
        Db.insert("event_signups", "hdid", r.p("id"), "appuid", r.p("appuid"), "tel", r.p("tel"), "addtime", Backend.now());
        return Backend.obj("msg", "success");
    }

    private static Object orderShow(Backend.Req r) {
        Map<String, Object> e = Db.first("events", "id", r.p("id"));
        Map<String, Object> user = Db.first("users", "uid", r.p("appuid"));
        if (e == null || user == null) {
            return Backend.obj("msg", "error");
        }
        Map<String, Object> d = Backend.obj("sjname", Db.s(e, "sjname"), "title", Db.s(e, "title"), "cover", Db.s(e, "cover"),
                "name", Db.s(user, "name"), "mobile", Db.s(user, "mobile"), "xgnum", stock(e),
                "ipxgnum", Integer.parseInt(Db.s(e, "ipxgnum")), "isshadd", Db.s(e, "isshadd"), "sjmoney", Db.s(e, "sjmoney"));
        Map<String, Object> a = Db.first("addresses", "appuid", r.p("appuid"), "ismoren", "1");
        if (a != null && Db.s(e, "isshadd").equals("1")) {
            d.put("dizhi", Db.s(a, "s") + Db.s(a, "c") + Db.s(a, "q") + Db.s(a, "dizhi"));
        }
        return Backend.obj("msg", "success", "data", Backend.GSON.toJson(d));
    }

    private static Object makeOrder(Backend.Req r) {
        Map<String, Object> e = Db.first("events", "id", r.p("hdid"));
        if (e == null || ended(e) || Db.s(e, "type").equals("1")) {
            return Backend.obj("msg", "error");
        }
        if (Db.first("users", "uid", r.p("appuid")) == null || r.p("name").trim().isEmpty() || r.p("mobile").trim().isEmpty()
                || !r.p("num").matches("[1-9]\\d*") || (Db.s(e, "isshadd").equals("1") && r.p("dizhi").trim().isEmpty())) {
            return Backend.obj("msg", "not_empty");
        }
        int num = Integer.parseInt(r.p("num"));
        int perPerson = Integer.parseInt(Db.s(e, "ipxgnum"));
        if (num > stock(e) || (perPerson > 0 && num > perPerson)) {
            return Backend.obj("msg", "nummax");
        }
        long cents = Math.round(Double.parseDouble(Db.s(e, "sjmoney")) * 100) * num;
        if (!r.p("zfmoney").matches("\\d+\\.\\d{2}") || Math.round(Double.parseDouble(r.p("zfmoney")) * 100) != cents) {
            return Backend.obj("msg", "allmoney_error");
        }
        String id = Backend.newId();
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        Db.insert("orders", "id", id, "orderid", orderId, "hdid", r.p("hdid"), "appuid", r.p("appuid"),
                "name", r.p("name").trim(), "mobile", r.p("mobile").trim(), "num", String.valueOf(num), "bz", r.p("bz"),
                "dizhi", r.p("dizhi").trim(), "zfmoney", String.format(java.util.Locale.ROOT, "%d.%02d", cents / 100, cents % 100),
                "zt", "1", "addtime", Backend.now(), "zhifutime", "");
        return Backend.obj("msg", "success", "orderid", orderId);
    }

    /** Alipay's result as the client hands it on: paid only with status 9000 for this order's number and amount. */
    private static Object alipayNotify(Backend.Req r) {
        Matcher no = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]+)\"").matcher(r.p("result"));
        Matcher amount = Pattern.compile("\"total_amount\"\\s*:\\s*\"([^\"]+)\"").matcher(r.p("result"));
        Map<String, Object> o = no.find() ? payable(no.group(1)) : null;
        Backend.log("alipay notify: status " + r.p("resultStatus") + ", order " + (o == null ? "-" : Db.s(o, "orderid")));
        if (!r.p("resultStatus").equals("9000") || o == null || lapsed(o) || !amount.find()
                || !amount.group(1).equals(Db.s(o, "zfmoney"))) {
            return Backend.obj("msg", "fail");
        }
        o.put("zt", Db.s(Db.first("events", "id", Db.s(o, "hdid")), "isshadd").equals("1") ? "2" : "3");
        o.put("zhifutime", Backend.now());
        return Backend.obj("msg", "success");
    }

    private static Object orderRow(Map<String, Object> o) {
        Map<String, Object> e = Db.first("events", "id", Db.s(o, "hdid"));
        return Backend.obj("id", Db.s(o, "id"), "hdid", Db.s(o, "hdid"), "orderid", Db.s(o, "orderid"),
                "isshixiao", lapsed(o) ? "1" : "0", "title", Db.s(e, "title"), "cover", Db.s(e, "cover"),
                "sjname", Db.s(e, "sjname"), "sjmoney", Db.s(e, "sjmoney"), "num", Integer.parseInt(Db.s(o, "num")),
                "zfmoney", Db.s(o, "zfmoney"), "zt", Db.s(o, "zt"));
    }

    private static Map<String, Object> payable(String orderId) {
        Map<String, Object> o = Db.first("orders", "orderid", orderId);
        return o != null && Db.s(o, "zt").equals("1") ? o : null;
    }

    /** An unpaid order lapses after ORDER_TIMEOUT seconds. */
    static boolean lapsed(Map<String, Object> o) {
        return Db.s(o, "zt").equals("1")
                && Long.parseLong(Db.s(o, "addtime")) + ORDER_TIMEOUT < Long.parseLong(Backend.now());
    }

    private static boolean ended(Map<String, Object> e) {
        return Long.parseLong(Db.s(e, "endtime")) < Long.parseLong(Backend.now());
    }

    /** What is left of the event's stock: its limit less the goods of orders that are paid or still payable. */
    private static int stock(Map<String, Object> e) {
        int left = Integer.parseInt(Db.s(e, "xgnum"));
        for (Map<String, Object> o : Db.where("orders", "hdid", Db.s(e, "id"))) {
            if (!lapsed(o)) {
                left -= Integer.parseInt(Db.s(o, "num"));
            }
        }
        return Math.max(0, left);
    }

    private static String time(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000));
    }

    private static byte[] picture(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

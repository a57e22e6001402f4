// Backend stand-in paths for news and forum: city news, the city forum (threads of a city) and
// the village forums (threads of a forum id), replies and replies to replies, praise, favourites, the
// thread and news pages, and the photos of new threads (stored and served back under /files/).
package stub;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ForumApi {

    private static final int PAGE = 5;

    private ForumApi() {
    }

    static void register() {
        // news: the feed of a city (NewsFragment, FragmentCityNews; the recommended items come on page 1 as
        // tjdata), newer items, an author's items, one item
        Backend.route("/api/menjin/news_list.php", r -> {
            List<Map<String, Object>> all = news(n -> Db.s(n, "city").equals(r.p("city")) && !Db.s(n, "istj").equals("1"));
            Map<String, Object> out = Backend.obj("countpage", pages(all.size()), "xltime", Backend.now(),
                    "data", page(all, r.p("page"), ForumApi::newsRow));
            if (r.p("page").equals("1") || r.p("page").isEmpty()) {
                List<Object> tj = new ArrayList<>();
                for (Map<String, Object> n : news(n -> Db.s(n, "city").equals(r.p("city")) && Db.s(n, "istj").equals("1"))) {
                    tj.add(newsRow(n));
                }
                out.put("tjdata", tj);
            }
            return out;
        });
        Backend.route("/api/menjin/news_listnew.php", r -> {
            long time = seconds(r.p("time"));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> n : news(n -> Db.s(n, "city").equals(r.p("city")) && seconds(Db.s(n, "addtime")) > time)) {
                data.add(newsRow(n));
            }
            return Backend.obj("xltime", Backend.now(), "data", data);
        });
        Backend.route("/api/menjin/news_cid_list.php", r -> {
            List<Map<String, Object>> all = news(n -> Db.s(n, "nid").equals(r.p("nid")));
            return Backend.obj("countpage", pages(all.size()), "data", page(all, r.p("page"), ForumApi::newsRow));
        });
        Backend.route("/api/menjin/news_content.php", r -> {
            Map<String, Object> n = Db.first("news", "id", r.p("id"));
            return n == null ? "<html><body>该快讯不存在</body></html>"
                    : page(Db.s(n, "title"), Db.s(n, "newsnick") + " " + date(Db.s(n, "addtime")), Db.s(n, "content"), "");
        });
        Backend.route("/api/menjin/news_views.php", r -> {
            Map<String, Object> n = Db.first("news", "id", r.p("id"));
            if (n == null) {
                return Backend.obj("views", "0");
            }
            n.put("fwl", String.valueOf(Long.parseLong(Db.s(n, "fwl")) + 1));
            return Backend.obj("views", Db.s(n, "fwl"));
        });
        // a share of a news item with a reward left: once a user
        Backend.route("/api/menjin/news_share.php", r -> {
            Map<String, Object> n = Db.first("news", "id", r.p("id"));
            if (n == null || Db.first("users", "uid", r.p("uid")) == null) {
                return Backend.obj("msg", "error");
            }
            if (Db.first("news_shares", "id", r.p("id") + "-" + r.p("uid")) != null
                    || num(n, "payhavesharenum") >= num(n, "paysharenum")) {
                return Backend.obj("msg", "repeat");
            }
            Db.insert("news_shares", "id", r.p("id") + "-" + r.p("uid"));
            n.put("payhavesharenum", num(n, "payhavesharenum") + 1);
            return Backend.obj("msg", "success");
        });

        // thread lists: the city forum by city name, a village forum by its forum id; "…new" = newer than time
        Backend.route("/api/menjin/forum_upforumdisplay.php", r -> list(cityThreads(r.p("city")), r.p("page")));
        Backend.route("/api/menjin/forum_upforumdisplaynew.php", r -> newer(cityThreads(r.p("city")), r.p("time")));
        Backend.route("/api/menjin/forum_forumdisplay.php", r -> list(forumThreads(r.p("fid")), r.p("page")));
        Backend.route("/api/menjin/forum_forumdisplaynew.php", r -> newer(forumThreads(r.p("fid")), r.p("time")));
        // a new thread with its photos (UploadMoreImgTask)
        Backend.route("/api/menjin/forum_upnewthread.php", r -> post(r, true));
        Backend.route("/api/menjin/forum_newthread.php", r -> post(r, false));

        // one thread (DetailMessageActivity, MyDetailMessageActivity)
        Backend.route("/api/menjin/wenzhang.php", r -> {
            Map<String, Object> t = Db.first("threads", "tid", r.p("tid"));
            if (t == null) {
                return "<html><body>该帖子不存在</body></html>";
            }
            t.put("views", num(t, "views") + 1);
            // under the image host that the asking screen's image list names:
            // MyDetailMessageActivity asks on forum.example, DetailMessageActivity elsewhere
            String imgHost = r.host.equals("forum.example") ? "http://www.media.example" : "http://www.site.example";
            StringBuilder imgs = new StringBuilder();
            for (String p : Db.s(t, "img").split(",")) {
                if (!p.isEmpty()) {
                    imgs.append("<p><img src=\"").append(imgHost).append(p).append("\" style=\"max-width:100%\"/></p>");
                }
            }
            return page(Db.s(t, "subject"), "", Db.s(t, "message"), imgs.toString());
        });
        Backend.route("/api/menjin/thread_views.php", r -> Backend.obj("views", Db.s(Db.first("threads", "tid", r.p("tid")), "views")));
        Backend.route("/api/menjin/forum_post_pic.php", r -> Backend.obj("data", Backend.obj("img", Db.s(Db.first("threads", "tid", r.p("tid")), "img"))));
        Backend.route("/api/menjin/userinfo.php", r -> {
            Map<String, Object> u = Db.first("users", "uid", String.valueOf(Long.parseLong("0" + r.p("fusername")) - 10000));
            List<Object> data = new ArrayList<>();
            if (u != null) {
                data.add(user(u));
            }
            return Backend.obj("data", data);
        });
        Backend.route("/api/menjin/pinglun.php", r -> {
            List<Map<String, Object>> all = Db.where("replies", "tid", r.p("tid"));
            return Backend.obj("countpage", pages(all.size()), "data", page(all, r.p("page"), p -> {
                Map<String, Object> u = Db.first("users", "uid", Db.s(p, "uid"));
                List<Object> sub = new ArrayList<>();
                for (Map<String, Object> c : Db.where("comments", "pid", Db.s(p, "pid"))) {
                    sub.add(Backend.obj("authorname", Db.s(c, "authorname"), "comment", Db.s(c, "comment")));
                }
                return Backend.obj("uid", Long.parseLong(Db.s(p, "uid")), "tid", Db.s(p, "tid"), "pid", Db.s(p, "pid"),
                        "fid", Db.s(Db.first("threads", "tid", Db.s(p, "tid")), "fid"), "name", Db.s(u, "name"),
                        "message", Db.s(p, "message"), "dateline", date(Db.s(p, "dateline")), "gender", Db.s(u, "gender"),
                        "birthyear", Db.s(u, "birthyear"), "comment", sub.isEmpty() ? "" : Backend.GSON.toJson(sub));
            }));
        });
        Backend.route("/api/menjin/bbsreply.php", r -> {
            Map<String, Object> t = Db.first("threads", "tid", r.p("tid"));
            if (t == null) {
                return Backend.obj("msg", "thread_nonexistence");
            }
            if (r.p("message").length() > 1000) {
                return Backend.obj("msg", "post_message_toolong");
            }
            Map<String, Object> p = Db.insert("replies", "pid", Backend.newId(), "tid", r.p("tid"), "uid", r.p("uid"),
                    "message", r.p("message"), "dateline", Backend.now());
            t.put("replies", num(t, "replies") + 1);
            return Backend.obj("msg", "ok", "id", Db.s(p, "pid"));
        });
        Backend.route("/api/menjin/dianping.php", r -> {
            Map<String, Object> p = Db.first("replies", "pid", r.p("pid"), "tid", r.p("tid"));
            if (p == null || r.p("comment").isEmpty()) {
                return Backend.obj("error", "no_post");
            }
            Map<String, Object> c = Db.insert("comments", "pid", r.p("pid"), "uid", r.p("uid"),
                    "authorname", Db.s(Db.first("users", "uid", r.p("uid")), "name"), "comment", r.p("comment"));
            return Backend.obj("msg", Backend.obj("authorname", Db.s(c, "authorname"), "comment", Db.s(c, "comment")));
        });

        // praise
        Backend.route("/api/menjin/forum_thread_zan.php", r -> {
            if (Db.first("threads", "tid", r.p("tid")) == null || Db.first("users", "uid", r.p("uid")) == null) {
                return Backend.obj("msg", "error");
            }
            if (Db.first("praises", "tid", r.p("tid"), "uid", r.p("uid")) != null) {
                return Backend.obj("msg", "yizan");
            }
            Db.insert("praises", "tid", r.p("tid"), "uid", r.p("uid"), "dateline", Backend.now());
            return Backend.obj("msg", "ok");
        });
        Backend.route("/api/menjin/forum_thread_zan_uid.php", r -> {
            List<Object> uids = new ArrayList<>();
            for (Map<String, Object> z : praisers(r.p("tid"))) {
                uids.add(Backend.obj("recommenduid", Db.s(z, "uid")));
            }
            return Backend.obj("count", uids.size(), "uid", uids);
        });
        Backend.route("/api/menjin/forum_thread_zan_uids.php", r -> {
            List<Map<String, Object>> all = praisers(r.p("tid"));
            return Backend.obj("countpage", pages(all.size()), "data", page(all, r.p("page"),
                    z -> user(Db.first("users", "uid", Db.s(z, "uid")))));
        });

        // favourites
        Backend.route("/api/menjin/isfavoritethread.php", r ->
                Backend.obj("msg", Db.first("favorites", "tid", r.p("tid"), "uid", r.p("uid")) != null ? "yes" : "no"));
        Backend.route("/api/menjin/addfavoritethread.php", r -> {
            if (Db.first("threads", "tid", r.p("id")) == null || Db.first("users", "uid", r.p("uid")) == null) {
                return Backend.obj("msg", "favorite_cannot_favorite");
            }
            if (Db.first("favorites", "tid", r.p("id"), "uid", r.p("uid")) != null) {
                return Backend.obj("msg", "favorite_repeat");
            }
            Db.insert("favorites", "favid", Backend.newId(), "tid", r.p("id"), "uid", r.p("uid"), "dateline", Backend.now());
            return Backend.obj("msg", "success");
        });
        Backend.route("/api/menjin/favoritethreadlist.php", r -> {
            List<Map<String, Object>> all = Db.where("favorites", "uid", r.p("uid"));
            Collections.reverse(all);
            return Backend.obj("countpage", pages(all.size()), "data", page(all, r.p("page"), f -> Backend.obj(
                    "favid", Db.s(f, "favid"), "tid", Long.parseLong(Db.s(f, "tid")),
                    "title", Db.s(Db.first("threads", "tid", Db.s(f, "tid")), "subject"), "dateline", Db.s(f, "dateline"))));
        });
        Backend.route("/api/menjin/favoritethreaddel.php", r ->
                Backend.obj("msg", Db.table("favorites").removeIf(f -> Db.s(f, "favid").equals(r.p("favid"))
                        && Db.s(f, "uid").equals(r.p("uid"))) ? "success" : "error"));

        // my threads (type postcomment) and the threads I replied to (type reply); isnext = a later page exists
        Backend.route("/api/menjin/mythread.php", r -> {
            List<Map<String, Object>> all = threads(t -> r.p("type").equals("reply")
                    ? Db.first("replies", "tid", Db.s(t, "tid"), "uid", r.p("uid")) != null
                    : Db.s(t, "uid").equals(r.p("uid")));
            int page = Math.max(1, Integer.parseInt("0" + r.p("page")));
            return Backend.obj("isnext", page < pages(all.size()) ? 1 : 0, "data", page(all, r.p("page"), t -> {
                Map<String, Object> row = threadRow(t);
                row.put("fid", Long.parseLong(Db.s(t, "fid")));
                row.put("fidname", Db.s(t, "fidname"));
                return row;
            }));
        });
    }

    private static Object post(Backend.Req r, boolean city) throws Exception {
        Map<String, Object> u = Db.first("users", "uid", r.p("uid"));
        if (u == null || r.p("subject").isEmpty() || (r.p("message").isEmpty() && r.files.isEmpty())) {
            return Backend.obj("msg", "post_error");
        }
        Map<String, Object> village = Db.first("villages", "fid", r.p("fid"));
        if (!city && village == null) {
            return Backend.obj("msg", "forum_error");
        }
        List<String> imgs = new ArrayList<>();
        for (Backend.Upload f : r.files.values()) {
            String path = Backend.store(f);
            // the lists show a "thumb_" copy of each photo beside it
            Files.write(Backend.uploads.resolve("thumb_" + path.substring(path.lastIndexOf('/') + 1)), f.bytes);
            imgs.add(path);
        }
        Map<String, Object> t = Db.insert("threads", "tid", Backend.newId(), "kind", city ? "city" : "village",
                "city", Db.s(u, "city"), "fid", city ? "0" : r.p("fid"), "fidname", city ? Db.s(u, "city") + "论坛" : Db.s(village, "xqname"),
                "uid", r.p("uid"), "authorname", Db.s(u, "name"), "subject", r.p("subject"), "message", r.p("message"),
                "dateline", Backend.now(), "views", 0, "replies", 0, "displayorder", 0, "img", String.join(",", imgs));
        return Backend.obj("msg", "success", "data", threadRow(t));
    }

    private static List<Map<String, Object>> cityThreads(String city) {
        return threads(t -> Db.s(t, "kind").equals("city") && Db.s(t, "city").equals(city));
    }

    private static List<Map<String, Object>> forumThreads(String fid) {
        return threads(t -> Db.s(t, "kind").equals("village") && Db.s(t, "fid").equals(fid));
    }

    /** Threads newest first, the pinned ones (displayorder > 0) before the rest. */
    private static List<Map<String, Object>> threads(Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : Db.where("threads")) {
            if (which.test(t)) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> t) -> num(t, "displayorder") > 0 ? 0 : 1)
                .thenComparing(t -> -seconds(Db.s(t, "dateline"))));
        return out;
    }

    private static Object list(List<Map<String, Object>> all, String page) {
        return Backend.obj("countpage", pages(all.size()), "data", page(all, page, ForumApi::threadRow));
    }

    private static Object newer(List<Map<String, Object>> all, String time) {
        long since = seconds(time);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> t : all) {
            if (num(t, "displayorder") == 0 && seconds(Db.s(t, "dateline")) > since) {
                data.add(threadRow(t));
            }
        }
        return Backend.obj("data", data);
    }

    private static Map<String, Object> threadRow(Map<String, Object> t) {
        return Backend.obj("uid", Long.parseLong(Db.s(t, "uid")), "tid", Long.parseLong(Db.s(t, "tid")),
                "authorname", Db.s(t, "authorname"), "subject", Db.s(t, "subject"), "replies", num(t, "replies"),
                "views", num(t, "views"), "dateline", Db.s(t, "dateline"), "img", Db.s(t, "img"),
                "message", Db.s(t, "message"), "displayorder", num(t, "displayorder"));
    }

    private static List<Map<String, Object>> news(Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : Db.where("news")) {
            if (which.test(n)) {
                out.add(n);
            }
        }
        out.sort(Comparator.comparing(n -> -seconds(Db.s(n, "addtime"))));
        return out;
    }

    private static Map<String, Object> newsRow(Map<String, Object> n) {
        return Backend.obj("id", Db.s(n, "id"), "nid", Db.s(n, "nid"), "newsnick", Db.s(n, "newsnick"), "title", Db.s(n, "title"),
                "addtime", Db.s(n, "addtime"), "fwl", Db.s(n, "fwl"), "comnum", Db.s(n, "comnum"), "iscom", "1",
                "thumbimg", "", "thumbimgnew", "", "content", Db.s(n, "content"), "istj", Db.s(n, "istj"), "showtype", 1,
                "paymoney", num(n, "paymoney"), "paysharenum", num(n, "paysharenum"), "payhavesharenum", num(n, "payhavesharenum"));
    }

    private static Map<String, Object> user(Map<String, Object> u) {
        Map<String, Object> fw = AccountApi.house(Db.s(u, "uid"));
        return Backend.obj("uid", Long.parseLong(Db.s(u, "uid")), "name", Db.s(u, "name"), "sex", Db.s(u, "gender"),
                "age", Db.s(u, "age"), "sightml", Db.s(u, "sightml"), "louname", Db.s(fw, "louname"), "dyname", Db.s(fw, "dyname"));
    }

    private static List<Map<String, Object>> praisers(String tid) {
        List<Map<String, Object>> all = Db.where("praises", "tid", tid);
        Collections.reverse(all);
        return all;
    }

    private static <T> List<Object> page(List<T> all, String page, java.util.function.Function<T, Object> row) {
        int p = Math.max(1, Integer.parseInt("0" + page.replaceAll("\\D", "")));
        List<Object> out = new ArrayList<>();
        for (int i = (p - 1) * PAGE; i < Math.min(all.size(), p * PAGE); i++) {
            out.add(row.apply(all.get(i)));
        }
        return out;
    }

    private static int pages(int n) {
        return (n + PAGE - 1) / PAGE;
    }

    private static long num(Map<String, Object> row, String key) {
        String s = Db.s(row, key);
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    /** Seconds from a time the app sends: Unix seconds, or a date as the app shows it; 0 otherwise. */
    private static long seconds(String s) {
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String date(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds(seconds) * 1000));
    }

    private static String page(String title, String meta, String text, String imgs) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><p style=\"color:#999\">" + esc(meta) + "</p><p>" + esc(text).replace("\n", "<br/>") + "</p>" + imgs
                + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

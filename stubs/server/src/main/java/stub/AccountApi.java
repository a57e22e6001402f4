// Backend stand-in paths for accounts, login, registration, SMS codes, passwords and avatars.
// The SMS gateway is a device stand-in: a code is made for each request and written to the server's log,
// where GET /stub/sms?phone= reads it back.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class AccountApi {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static byte[] noAvatar;

    private AccountApi() {
    }

    static void register() {
        Backend.route("/stub/sms", r -> CODES.getOrDefault(r.p("phone"), ""));
        // RegisterOneActivity (POST mobile) and FindPasswdActivity (GET mobile): the app shows the reply as it is.
        Backend.Route sendCode = r -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(r.p("mobile"), code);
            Backend.log("SMS to " + r.p("mobile") + ": 验证码 " + code);
            return "验证码已发送";
        };
        Backend.route("/api/menjin/codesend.php", sendCode);
        // registration in steps: 0 the SMS code, 1 phone, password and code, 2 the profile (RegisterTwo, RegisterThree)
        Backend.route("/api/menjin/home.php", r -> r.p("step").equals("0") ? sendCode.answer(r)
                : r.p("step").equals("1") ? registerOne(r) : profile(r));
        Backend.route("/api/android/home.php", AccountApi::profile);
        Backend.route("/api/android/xinge/userlabel.php", r -> Backend.obj("ret_code", "0"));
        Backend.route("/api/menjin/login.php", AccountApi::login);
        Backend.route("/api/menjin/codereply.php", r -> {
            Map<String, Object> user = Db.first("users", "mobile", r.p("mobile"));
            if (user == null) {
                return Backend.obj("msg", "not_register");
            }
            if (!useCode(r.p("mobile"), r.p("vercode"))) {
                return Backend.obj("msg", "code_error");
            }
            user.put("password", r.p("password"));
            return Backend.obj("msg", "success");
        });
        Backend.route("/api/menjin/uploadavatar.php", AccountApi::uploadAvatar);
        Backend.route("/uc_server/avatar.php", r -> {
            Map<String, Object> a = Db.first("avatars", "uid", r.p("uid"));
            byte[] b = a == null ? null : Backend.file(Db.s(a, "file"));
            return b != null ? b : noAvatar();
        });
    }

    /** True when the code is the last one sent to the phone; a code serves once. */
    private static boolean useCode(String phone, String code) {
        return !code.isEmpty() && CODES.remove(phone, code);
    }

    private static Object registerOne(Backend.Req r) {
        if (Db.first("users", "mobile", r.p("mobile")) != null) {
            return Backend.obj("flag", 0, "msg", "profile_mobile_duplicate");
        }
        if (!useCode(r.p("mobile"), r.p("code"))) {
            return Backend.obj("flag", 0, "msg", "code_error");
        }
        Map<String, Object> user = Db.insert("users", "uid", Backend.newId(), "mobile", r.p("mobile"),
                "password", r.p("password"), "name", "", "province", "", "city", "", "jd", r.p("jd"), "wd", r.p("wd"),
                "isstop", "0");
        return Backend.obj("flag", 1, "msg", Long.parseLong(Db.s(user, "uid")));
    }

    private static Object profile(Backend.Req r) {
        Map<String, Object> user = Db.first("users", "uid", r.p("uid"));
        if (user == null) {
            return Backend.obj("flag", 0, "msg", "uid_error");
        }
        for (String[] k : new String[][]{{"name", "name"}, {"resideprovince", "province"}, {"residecity", "city"},
                {"gender", "gender"}, {"birthyear", "birthyear"}, {"birthmonth", "birthmonth"}, {"birthday", "birthday"}}) {
            if (r.params.containsKey(k[0])) {
                user.put(k[1], r.p(k[0]));
            }
        }
        return Backend.obj("flag", 1, "msg", Db.s(user, "uid"));
    }

    /** Login with the phone or the account number ("邻通号", the uid); the profile goes in "msg" as JSON text. */
    private static Object login(Backend.Req r) {
        Map<String, Object> user = Db.first("users", "mobile", r.p("userlogin"));
        if (user == null) {
            user = Db.first("users", "uid", r.p("userlogin"));
        }
        if (user == null) {
            return Backend.obj("flag", 0, "token", "", "msg", "mobile_error");
        }
        if (!Db.s(user, "password").equals(r.p("password"))) {
            return Backend.obj("flag", 0, "token", "", "msg", "login_error");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        Map<String, Object> msg = Backend.obj("uid", Long.parseLong(Db.s(user, "uid")), "mobile", Db.s(user, "mobile"),
                "city", Db.s(user, "city"), "name", Db.s(user, "name"), "bio", Db.s(user, "bio"),
                "sightml", Db.s(user, "sightml"), "age", Db.s(user, "age"), "isstop", Db.s(user, "isstop"),
                "imqun", user.containsKey("imqun") ? Db.s(user, "imqun") : "[]");
        Map<String, Object> fw = house(Db.s(user, "uid"));
        if (fw != null) {
            Map<String, Object> village = Db.first("villages", "xqid", Db.s(fw, "xqid"));
            msg.put("cfid", Db.s(village, "fid"));
            msg.put("fw", Backend.GSON.toJson(fw));
        }
        return Backend.obj("flag", 1, "token", token, "msg", Backend.GSON.toJson(msg));
    }

    /** The user's current approved house, with its village, building, unit and room, as Login reads "fw". */
    static Map<String, Object> house(String uid) {
        Map<String, Object> h = Db.first("houses", "uid", uid, "zt", "1", "isxz", "1");
        if (h == null) {
            h = Db.first("houses", "uid", uid, "zt", "1");
        }
        Map<String, Object> room = h == null ? null : Db.first("rooms", "fwid", Db.s(h, "fwid"));
        if (room == null) {
            return null;
        }
        Map<String, Object> village = Db.first("villages", "xqid", Db.s(room, "xqid"));
        return Backend.obj("fid", Db.s(village, "fid"), "xqid", Db.s(room, "xqid"), "xqname", Db.s(village, "xqname"),
                "fwid", Db.s(room, "fwid"), "bianhao", Db.s(room, "bianhao"),
                "louid", Db.s(room, "louid"), "louname", Db.s(Db.first("buildings", "louid", Db.s(room, "louid")), "louname"),
                "dyid", Db.s(room, "dyid"), "dyname", Db.s(Db.first("units", "dyid", Db.s(room, "dyid")), "dyname"));
    }

    private static Object uploadAvatar(Backend.Req r) throws Exception {
        if (Db.first("users", "uid", r.p("uid")) == null || r.files.isEmpty()) {
            return Backend.obj("flag", 0, "msg", "upload_error");
        }
        Backend.Upload u = r.files.values().iterator().next();
        boolean jpeg = u.bytes.length > 2 && u.bytes[0] == (byte) 0xFF && u.bytes[1] == (byte) 0xD8;
        boolean png = u.bytes.length > 2 && u.bytes[0] == (byte) 0x89 && u.bytes[1] == 'P';
        if (!jpeg && !png) {
            return Backend.obj("flag", 0, "msg", "filetype_error");
        }
        if (u.bytes.length > 2 * 1024 * 1024) {
            return Backend.obj("flag", 0, "msg", "filesize_error");
        }
        String file = Backend.store(u);
        Db.table("avatars").removeIf(a -> Db.s(a, "uid").equals(r.p("uid")));
        Db.insert("avatars", "uid", r.p("uid"), "file", file);
        return Backend.obj("flag", 1, "msg", "success");
    }

    /** The picture of an account without an avatar: a plain grey-blue square. */
    private static synchronized byte[] noAvatar() throws Exception {
        if (noAvatar == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x9EB8CC));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            noAvatar = out.toByteArray();
        }
        return noAvatar;
    }
}

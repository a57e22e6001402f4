// Backend stand-in paths for faces and cars: the user's face photos and care groups, and the
// user's cars with their photos, which wait for the property's review (status 0) after each change.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FaceCarApi {

    /** Faces one user may register. */
    static final int FACE_LIMIT = 5;

    private FaceCarApi() {
    }

    static void register() {
        // MyFaceActivity: the user's kind of resident in the room (1 owner, 2 family, 3 tenant)
        Backend.route("/menjin.php/fwapi/fwinginfo", r -> {
            Map<String, Object> house = Db.first("houses", "uid", r.p("uid"), "fwid", r.p("fwid"));
            List<Object> data = new ArrayList<>();
            if (house != null) {
                data.add(Backend.obj("usertype", Db.s(house, "identity")));
            }
            return Backend.obj("data", data);
        });
        Backend.route("/menjin.php/renlianapi/tstype", r -> Backend.obj("data", Db.table("care_types")));
        Backend.route("/menjin.php/renlianapi/myfacealllist", r -> Backend.obj("data", Db.where("faces", "appuid", r.p("appuid"))));
        Backend.route("/menjin.php/renlianapi/addface", FaceCarApi::addFace);
        Backend.route("/menjin.php/renlianapi/upfaceinfo", r -> {
            Map<String, Object> face = Db.first("faces", "faceid", r.p("faceid"));
            if (face == null) {
                return Backend.obj("msg", "face_error");
            }
            for (String key : new String[]{"name", "idNo", "phoneNo"}) {
                if (r.params.containsKey(key)) {
                    face.put(key.equals("name") ? "username" : key, r.p(key));
                }
            }
            face.put("isteshu", number(r.p("isteshu"), 0));
            face.put("tstype", number(r.p("tstype"), -1));
            return Backend.obj("msg", "success");
        });
        Backend.route("/menjin.php/renlianapi/facedel", r ->
                Backend.obj("msg", Db.table("faces").removeIf(f -> Db.s(f, "faceid").equals(r.p("faceid"))) ? "success" : "fail"));

        Backend.route("/menjin.php/Carapi/carlist", r -> r.p("appuid").isEmpty() ? Backend.obj("msg", "参数错误")
                : Backend.obj("msg", "success", "data", Db.where("cars", "appuid", r.p("appuid"))));
        Backend.route("/menjin.php/Carapi/addcar", r -> saveCar(r, null));
        Backend.route("/menjin.php/Carapi/upusercar", r -> {
            Map<String, Object> car = Db.first("cars", "id", r.p("id"));
            return car == null ? Backend.obj("msg", "车辆不存在") : saveCar(r, car);
        });
        Backend.route("/menjin.php/Carapi/delusercar", r ->
                Backend.obj("msg", Db.table("cars").removeIf(c -> Db.s(c, "id").equals(r.p("id"))) ? "success" : "车辆不存在"));
    }

    /** ASRegisterFaceActivity (through UploadFaceImgTask): the photo of the user (sftype 0) or of another resident. */
    private static Object addFace(Backend.Req r) throws Exception {
        Map<String, Object> user = Db.first("users", "uid", r.p("appuid"));
        Backend.Upload photo = r.files.get("file");
        if (user == null || photo == null || photo.bytes.length < 3 || photo.bytes[0] != (byte) 0xFF || photo.bytes[1] != (byte) 0xD8) {
            return Backend.obj("msg", "上传失败");
        }
        if (Db.where("faces", "appuid", r.p("appuid")).size() >= FACE_LIMIT) {
            return Backend.obj("msg", "house_limit");
        }
        Map<String, Object> house = Db.first("houses", "uid", r.p("appuid"), "zt", "1");
        Map<String, Object> room = house == null ? null : Db.first("rooms", "fwid", Db.s(house, "fwid"));
        Map<String, Object> village = room == null ? null : Db.first("villages", "xqid", Db.s(room, "xqid"));
        boolean self = r.p("sftype").equals("0");
        String id = Backend.newId();
        Db.insert("faces", "faceid", id, "appuid", r.p("appuid"), "picurl", Backend.store(photo),
                "usertype", self && house != null ? Db.s(house, "identity") : self ? "1" : "2",
                "addtime", Backend.now(), "username", self ? Db.s(user, "name") : r.p("name"),
                "idNo", r.p("idNo"), "phoneNo", self ? Db.s(user, "mobile") : r.p("phoneNo"),
                "isteshu", number(r.p("isteshu"), 0), "tstype", number(r.p("tstype"), -1),
                "cityid", Db.s(village, "cityid"), "facetz_code", 1);
        Backend.log("face " + id + " of " + r.p("appuid") + " sent to the doors of the village");
        return Backend.obj("msg", "success");
    }

    /** AddCarActivity: a new car (its photo required) or a change to one (a new photo optional). */
    private static Object saveCar(Backend.Req r, Map<String, Object> car) throws Exception {
        for (String key : new String[]{"appuid", "license", "cpcolor", "cscolor", "name", "mobile"}) {
            if (r.p(key).isEmpty()) {
                return Backend.obj("msg", "请填写完整的车辆信息");
            }
        }
        if (r.p("license").length() < 7 || r.p("license").length() > 8) {
            return Backend.obj("msg", "车牌号码不正确");
        }
        for (Map<String, Object> other : Db.where("cars", "license", r.p("license"))) {
            if (other != car) {
                return Backend.obj("msg", "该车牌已登记");
            }
        }
        Backend.Upload photo = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (car == null && photo == null) {
            return Backend.obj("msg", "请上传车辆照片");
        }
        if (car == null) {
            car = Db.insert("cars", "appuid", r.p("appuid"));
        }
        for (String key : new String[]{"license", "cpcolor", "cscolor", "name", "mobile"}) {
            car.put(key, r.p(key));
        }
        if (photo != null) {
            car.put("pic", Backend.store(new Backend.Upload("Carpic_" + photo.filename, photo.bytes)));
        }
        car.put("status", 0);
        return Backend.obj("msg", "success");
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

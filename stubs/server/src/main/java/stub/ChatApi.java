// Backend stand-in paths for the chat: the chat token (menjin.php/Gettokenapi/gettoken) and the chat server's
// HTTP API on api.cn.ronghub.com that the app and the chat stand-in (stubs/sdk/io/rong) call: connect with a
// token, join a group, send a message, fetch the messages that reached the user. A message to a door is a command
// to that device: DoorApi.command() decides the door's answer, which goes back to the sender as a message from the
// door.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatApi {

    private ChatApi() {
    }

    static void register() {
        Backend.route("/menjin.php/Gettokenapi/gettoken", r -> {
            if (Db.first("users", "uid", r.p("userid")) == null) {
                return Backend.obj("msg", "error");
            }
            Map<String, Object> t = Db.first("chat_tokens", "userid", r.p("userid"));
            if (t == null) {
                t = Db.insert("chat_tokens", "userid", r.p("userid"), "token", UUID.randomUUID().toString());
            }
            return Backend.obj("msg", "success", "token", Db.s(t, "token"));
        });
        Backend.route("/user/connect.json", r -> {
            Map<String, Object> t = Db.first("chat_tokens", "token", r.p("token"));
            return t == null ? Backend.obj("code", 401) : Backend.obj("code", 200, "userId", Db.s(t, "userid"));
        });
        Backend.route("/group/join.json", r -> {
            if (Db.first("users", "uid", r.p("userId")) == null || r.p("groupId").isEmpty()) {
                return Backend.obj("code", "1002");
            }
            if (Db.first("chat_groups", "userid", r.p("userId"), "groupid", r.p("groupId")) == null) {
                Db.insert("chat_groups", "userid", r.p("userId"), "groupid", r.p("groupId"), "name", r.p("groupName"));
            }
            return Backend.obj("code", "200");
        });
        Backend.route("/message/private/publish.json", send("PRIVATE"));
        Backend.route("/message/group/publish.json", send("GROUP"));
        // the messages that reach a user: to the user, or to a group the user joined from another member, numbered
        // after "after" (none when it is empty); "last" is the latest number, to ask after next time
        Backend.route("/message/pull.json", r -> {
            long after = r.p("after").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("after"));
            long last = 0;
            List<Object> messages = new ArrayList<>();
            for (Map<String, Object> m : Db.where("chat_messages")) {
                long id = Long.parseLong(Db.s(m, "id"));
                last = Math.max(last, id);
                boolean toUser = "PRIVATE".equals(Db.s(m, "kind")) && Db.s(m, "to").equals(r.p("userId"));
                boolean toGroup = "GROUP".equals(Db.s(m, "kind")) && !Db.s(m, "from").equals(r.p("userId"))
                        && Db.first("chat_groups", "userid", r.p("userId"), "groupid", Db.s(m, "to")) != null;
                if (id > after && (toUser || toGroup)) {
                    messages.add(Backend.obj("type", Db.s(m, "kind"), "fromUserId", Db.s(m, "from"),
                            "targetId", toGroup ? Db.s(m, "to") : Db.s(m, "from"), "content", Db.s(m, "content"),
                            "extra", Db.s(m, "extra")));
                }
            }
            return Backend.obj("code", 200, "last", last, "messages", messages);
        });
    }

    private static Backend.Route send(String kind) {
        return r -> {
            Db.insert("chat_messages", "kind", kind, "from", r.p("fromUserId"), "to", r.p("toUserId"), "content",
                    r.p("content"), "extra", r.p("extra"), "time", Backend.now());
            String answer = DoorApi.command(r.p("fromUserId"), r.p("toUserId"), r.p("extra"), r.p("content"));
            return answer == null ? Backend.obj("code", 200)
                    : Backend.obj("code", 200, "reply", Backend.obj("fromUserId", r.p("toUserId"), "content", "", "extra", answer));
        };
    }
}

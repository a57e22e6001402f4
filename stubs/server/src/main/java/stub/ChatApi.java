// Backend stand-in paths for the chat server's HTTP calls (api.cn.ronghub.com) and the chat token.
package stub;

final class ChatApi {

    private ChatApi() {
    }

    static void register() {
    }
}

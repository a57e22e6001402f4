// Backend stand-in paths for news and forum (J30-J34).
package stub;

final class ForumApi {

    private ForumApi() {
    }

    static void register() {
    }
}

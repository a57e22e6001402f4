// Backend stand-in paths for the main screen, home page, version check, push registration (J6-J9).
package stub;

final class MainApi {

    private MainApi() {
    }

    static void register() {
    }
}

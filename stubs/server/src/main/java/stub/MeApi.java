// Backend stand-in paths for the Me tab, settings, feedback, album, neighbours (J35-J43).
package stub;

final class MeApi {

    private MeApi() {
    }

    static void register() {
    }
}

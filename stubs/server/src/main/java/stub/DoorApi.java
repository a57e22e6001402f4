// Backend stand-in paths for doors, lift, open records, call settings, face keys and cards (J10-J14).
package stub;

final class DoorApi {

    private DoorApi() {
    }

    static void register() {
    }
}

// Backend stand-in paths for notices, bills, alarm, phones, repairs (J21-J25).
package stub;

final class PropertyApi {

    private PropertyApi() {
    }

    static void register() {
    }
}

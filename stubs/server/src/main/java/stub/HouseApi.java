// Backend stand-in paths for houses, villages, visitors and passes (J17-J20).
package stub;

final class HouseApi {

    private HouseApi() {
    }

    static void register() {
    }
}

// Backend stand-in paths for events, orders, addresses, payment (J26-J29).
package stub;

final class EventApi {

    private EventApi() {
    }

    static void register() {
    }
}

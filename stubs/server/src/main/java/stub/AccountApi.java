// Backend stand-in paths for accounts, login, registration, SMS codes, passwords (J1-J5).
package stub;

final class AccountApi {

    private AccountApi() {
    }

    static void register() {
    }
}

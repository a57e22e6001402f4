// Backend stand-in paths for faces and cars (J15, J16).
package stub;

final class FaceCarApi {

    private FaceCarApi() {
    }

    static void register() {
    }
}

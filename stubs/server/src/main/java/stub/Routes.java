// The backend stand-in's paths, one class an area of the app.
package stub;

final class Routes {

    private Routes() {
    }

    static void registerAll() {
        AccountApi.register();
        MainApi.register();
        DoorApi.register();
        FaceCarApi.register();
        HouseApi.register();
        PropertyApi.register();
        EventApi.register();
        ForumApi.register();
        MeApi.register();
        ChatApi.register();
    }
}

package standin;

/* Part of the server stand-in (see ServerStandIn): the paths of one area of the app. */
final class MainRoutes {

    private MainRoutes() {
    }

    static void register(ServerStandIn server) {
    }
}

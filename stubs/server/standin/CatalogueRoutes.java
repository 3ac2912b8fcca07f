package standin;

/* Part of the server stand-in (see ServerStandIn): the paths of one area of the app. */
final class CatalogueRoutes {

    private CatalogueRoutes() {
    }

    static void register(ServerStandIn server) {
    }
}

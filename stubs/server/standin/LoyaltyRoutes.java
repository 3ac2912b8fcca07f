package standin;

/* Part of the server stand-in (see ServerStandIn): the paths of one area of the app. */
final class LoyaltyRoutes {

    private LoyaltyRoutes() {
    }

    static void register(ServerStandIn server) {
    }
}

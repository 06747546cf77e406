package stubserver;

/**
 * The stand-in server's endpoints for one part of the app (see the README's list of jobs).
 */
class ActivityEndpoints {

    static void register(final SchoolServer server) {
    }
}

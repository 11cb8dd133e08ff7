package localserver;

/** Login and verify (POST /authenticate) and the Drive Axle user authentication. Filled in by the app-shell work. */
class AuthApi {
    static void register(LocalServer s) {
    }
}

package velvirio.sc_network;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131820715;
        
        private string() {}
    }
}

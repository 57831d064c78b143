package jp.galsanor.loco;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int loco_notify_default = 2131231095;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name = 2131886144;

        private string() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132082693;

        private xml() {}
    }
}

package com.rallavex.osmmap;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int fragment_osm;

        static {
            fragment_osm = 2131493153;
        }

        private layout() {
        }
    }

    public static final class id {
        public static final int mapview;

        static {
            mapview = 2131297282;
        }

        private id() {
        }
    }
}

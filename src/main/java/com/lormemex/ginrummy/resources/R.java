package com.lormemex.ginrummy.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int splash_screen = 2130968610;

        private drawable() {
        }
    }
}

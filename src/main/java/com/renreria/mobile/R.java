package com.renreria.mobile;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int Theme_RenreRia = 0x7f09000a;
    }
}

package com.tpa.client.tina;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689524;

        private string() {
        }
    }
}

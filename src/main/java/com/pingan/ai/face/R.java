package com.pingan.ai.face;

public final class R {
    private R() {
    }

    public final static class string {
        public final static int app_name = 0x7f1100ab;

        private string() {
        }

    }
}

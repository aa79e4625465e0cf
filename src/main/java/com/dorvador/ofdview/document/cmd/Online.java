/*
 * Request and reply holders of the online-document server ("enhance"): open a package (reply code
 * 0 and a uid), get one entry, close.
 */
package com.dorvador.ofdview.document.cmd;

public class Online {

    public static class OpenParm {
        public static class Input {
            public String name;
        }

        public static class Output {
            public int code;
            public String uid;
        }
    }

    public static class GetEntry {
        public static class Input {
            public String name;
            public String uid;
        }
    }

    public static class CloseParm {
        public static class Input {
            public String uid;
        }
    }
}

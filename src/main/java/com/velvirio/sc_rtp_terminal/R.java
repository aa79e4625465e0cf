package com.velvirio.sc_rtp_terminal;

public final class R {
    private R() {}
}

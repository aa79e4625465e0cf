/*
 * A document package the engine reads entry by entry from a server (OFDOnlineFile).
 */
package com.dorvador.api;

import java.io.IOException;

public interface OFDOnline {
    boolean open();

    byte[] callback(String entry) throws IOException;

    void close();
}

/*
 * Where a document comes from (file, url, buffer, stream, online); builds the opened Document.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.document.Document;

public interface DocumentSource {
    Document createDocument() throws Exception;
}

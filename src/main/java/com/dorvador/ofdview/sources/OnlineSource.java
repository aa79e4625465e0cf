/*
 * Holds a remote document location and its open options, and passes an OFDOnline to Document.open
 * when createDocument runs.
 */
package com.dorvador.ofdview.sources;

import com.dorvador.api.OFDOnline;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.ofdonline.OFDOnlineFile;

import java.io.IOException;

public class OnlineSource implements DocumentSource {
    private OFDOnline ofdOnline;
    private String fileType;
    private String password;
    private String randKey;
    private String SMDataMd5;

    public OnlineSource(OFDOnlineFile ofdOnlineFile, String fileType, String password, String randKey, String SMDataMD5){
        // Builds a new OFDOnlineFile from only the path, address and port, so later changes to the
        // caller's object don't reach this source; a null argument throws here.
        this.ofdOnline = new OFDOnlineFile(ofdOnlineFile.getFilePath(), ofdOnlineFile.getAddress(), ofdOnlineFile.getPort());
        this.fileType = fileType;
        this.password = password;
        this.randKey = randKey;
        this.SMDataMd5 = SMDataMD5;
    }

    @Override
    public Document createDocument() throws IOException {
        return Document.open(ofdOnline, fileType, password, randKey, SMDataMd5);
    }
}

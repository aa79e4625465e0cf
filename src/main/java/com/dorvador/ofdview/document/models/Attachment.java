/*
 * One attachment of a document, as the engine lists it.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class Attachment implements Serializable {
    private String Name;
    private String Format;
    private String CreationDate;
    private String ModDate;
    private long Size;
    private String FileLoc;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFormat() {
        return Format;
    }

    public void setFormat(String format) {
        Format = format;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getModDate() {
        return ModDate;
    }

    public void setModDate(String modDate) {
        ModDate = modDate;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long size) {
        Size = size;
    }

    public String getFileLoc() {
        return FileLoc;
    }

    public void setFileLoc(String fileLoc) {
        FileLoc = fileLoc;
    }
}

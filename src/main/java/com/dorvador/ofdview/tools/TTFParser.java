/*
 * Reads the names of a TrueType/OpenType font file from its 'name' table: the family (id 1) and
 * full names (id 4) in every language the file carries, so a font can be found by any of them.
 */
package com.dorvador.ofdview.tools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TTFParser {

    private final List<String> fontNames = new ArrayList<>();

    /** A file that is not a font leaves the list empty. */
    public void parse(String fontPath) {
        fontNames.clear();
        try (RandomAccessFile f = new RandomAccessFile(fontPath, "r")) {
            f.seek(4);
            int numTables = f.readUnsignedShort();
            f.skipBytes(6);
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                byte[] tag = new byte[4];
                f.readFully(tag);
                f.skipBytes(4);
                long offset = f.readInt() & 0xffffffffL;
                f.skipBytes(4);
                if ("name".equals(new String(tag, "ISO-8859-1"))) {
                    nameOffset = offset;
                    break;
                }
            }
            if (nameOffset < 0) {
                return;
            }
            f.seek(nameOffset + 2);
            int count = f.readUnsignedShort();
            long stringBase = nameOffset + f.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                f.seek(nameOffset + 6 + i * 12L);
                int platformId = f.readUnsignedShort();
                f.skipBytes(4);
                int nameId = f.readUnsignedShort();
                int length = f.readUnsignedShort();
                int offset = f.readUnsignedShort();
                if (nameId != 1 && nameId != 4) {
                    continue;
                }
                byte[] bytes = new byte[length];
                f.seek(stringBase + offset);
                f.readFully(bytes);
                String name = new String(bytes, Charset.forName(platformId == 1 ? "ISO-8859-1" : "UTF-16BE")).trim();
                if (!name.isEmpty() && !fontNames.contains(name)) {
                    fontNames.add(name);
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.e("TTFParser", "parse " + fontPath + ": " + e);
        }
    }

    public List<String> getFontName() {
        return fontNames;
    }
}

/*
 * Reads the naming table of a TrueType-style font file into a map of strings keyed by name id.
 * loadFile empties the map and opens the file; parseNameTable checks the version, finds the "name"
 * entry in the table directory, then seeks to each record's string and back. getPreferredName then
 * picks the full name, falling back to the family name.
 */
package com.zenrinor.launcher.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameReader {

    /**
     * Name id 1 is the family name and 4 the full name in the TrueType naming scheme.
     */
    public static int FAMILY_NAME_ID = 1;
    public static int FULL_NAME_ID = 4;

    private Map<Integer, String> namesById = new HashMap<>();

    private void parseNameTable(RandomAccessFile file) throws IOException {
        short fontFormat = file.readShort();
        short fontRevision = file.readShort();
        short tableCount = file.readShort();

        if (fontFormat != 0x01 || fontRevision != 0x00) {
            // only version 1.0 is supported
            return;
        }

        // The directory starts at byte 12, after the 4-byte version and four 2-byte fields; each
        // entry is 16 bytes.
        file.seek(0xC);
        byte[] tagBuffer = new byte[4];
        TableEntry nameTableEntry = new TableEntry();
        boolean found = false;
        for (int i = 0; i < tableCount; i++) {
            file.read(tagBuffer);
            nameTableEntry.tag = new String(tagBuffer);
            nameTableEntry.checkSum = file.readInt();
            nameTableEntry.offset = file.readInt();
            nameTableEntry.length = file.readInt();
            if ("name".equalsIgnoreCase(nameTableEntry.tag)) {
                found = true;
                break;
            }
            if (nameTableEntry.tag == null || nameTableEntry.tag.length() == 0) {
                break;
            }
        }
        if (!found) {
            return;
        }

        file.seek(nameTableEntry.offset);
        TableHeader tableHeader = new TableHeader();
        tableHeader.format = file.readShort();
        tableHeader.count = file.readUnsignedShort();
        tableHeader.stringOffset = file.readUnsignedShort();

        NameRecord nameRecord = new NameRecord();
        for (int i = 0; i < tableHeader.count; i++) {
            nameRecord.platformId = file.readShort();
            nameRecord.encodingId = file.readShort();
            nameRecord.languageId = file.readShort();
            nameRecord.nameId = file.readShort();
            nameRecord.length = file.readUnsignedShort();
            nameRecord.offset = file.readUnsignedShort();

            // Saved so the loop can resume at the next record after jumping to this one's string.
            long pos = file.getFilePointer();

            // read the record's name string
            byte[] namePtrBuffer = new byte[nameRecord.length];

            // Example: name table at byte 1000, stringOffset 42 and record offset 10 put the
            // string at byte 1052.
            file.seek(nameTableEntry.offset + nameRecord.offset + tableHeader.stringOffset);
            file.read(namePtrBuffer);
            // Macintosh Roman records are single-byte; every other record is decoded as UTF-16.
            // Without a byte-order mark Java reads UTF-16 as big-endian.
            String name = (nameRecord.platformId == 1 && nameRecord.encodingId == 0)
                    ? new String(namePtrBuffer, Charset.forName("ISO-8859-1"))
                    : new String(namePtrBuffer, Charset.forName("utf-16"));
            // A later record with the same id replaces the earlier string, so the last language
            // read wins.
            namesById.put(nameRecord.nameId, name);

            file.seek(pos);
        }
    }

    /**
     * Returns null when neither id was read, for example after a file without a name table.
     */
    public String getPreferredName() {
        if (namesById.containsKey(FULL_NAME_ID)) {
            return namesById.get(FULL_NAME_ID);
        } else if (namesById.containsKey(FAMILY_NAME_ID)) {
            return namesById.get(FAMILY_NAME_ID);
        }

        return null;
    }

    public void loadFile(String fontFile) throws IOException {
        namesById.clear();

        RandomAccessFile ttfFile = null;
        try {
            ttfFile = new RandomAccessFile(fontFile, "r");
            parseNameTable(ttfFile);
        } finally {
            // Close errors are swallowed so the exception from opening or parsing is the one the
            // caller sees.
            try {
                ttfFile.close();
            } catch (Exception e) {

            }
        }

    }

    @Override
    public String toString() {
        return namesById.toString();
    }

    private static class TableEntry {
        String tag;
        int checkSum;
        int offset;
        int length;
    }

    private static class TableHeader {
        int format;
        int count;
        int stringOffset;
    }

    private static class NameRecord {
        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int length;
        int offset;
    }
}

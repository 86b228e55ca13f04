// Stand-in for the Play "APK Expansion" zip library's ZipResourceFile
// (com.android.vending.expansion.zipfile, shipped as SDK-extras source, not served): opens an
// expansion zip and hands out AssetFileDescriptors for its STORED (uncompressed) entries, pointing
// at the entry's bytes inside the zip file itself.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class ZipResourceFile {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CEN_SIGNATURE = 0x02014b50;
    private static final int LOC_SIGNATURE = 0x04034b50;
    private static final int EOCD_SIZE = 22;
    private static final int LOC_HEADER_SIZE = 30;

    /** One central-directory record: where its local header is and how its data is stored. */
    private static final class Entry {
        final File zip;
        final int method;
        final long compressedSize;
        final long size;
        final long localHeaderOffset;

        Entry(File zip, int method, long compressedSize, long size, long localHeaderOffset) {
            this.zip = zip;
            this.method = method;
            this.compressedSize = compressedSize;
            this.size = size;
            this.localHeaderOffset = localHeaderOffset;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addZip(zipFileName);
    }

    /** Adds the entries of another zip; an entry of the same name replaces the earlier one (patch over main). */
    void addZip(String zipFileName) throws IOException {
        File zip = new File(zipFileName);
        try (RandomAccessFile raf = new RandomAccessFile(zip, "r")) {
            ByteBuffer eocd = findEndOfCentralDirectory(raf);
            int count = eocd.getShort(10) & 0xffff;
            long cdSize = eocd.getInt(12) & 0xffffffffL;
            long cdOffset = eocd.getInt(16) & 0xffffffffL;
            if (cdOffset + cdSize > raf.length()) throw new ZipException("bad central directory: " + zipFileName);

            ByteBuffer cd = ByteBuffer.allocate((int) cdSize).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(cdOffset);
            raf.readFully(cd.array());
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (cd.getInt(pos) != CEN_SIGNATURE) throw new ZipException("bad central directory entry: " + zipFileName);
                int method = cd.getShort(pos + 10) & 0xffff;
                long compressedSize = cd.getInt(pos + 20) & 0xffffffffL;
                long size = cd.getInt(pos + 24) & 0xffffffffL;
                int nameLength = cd.getShort(pos + 28) & 0xffff;
                int extraLength = cd.getShort(pos + 30) & 0xffff;
                int commentLength = cd.getShort(pos + 32) & 0xffff;
                long localHeaderOffset = cd.getInt(pos + 42) & 0xffffffffL;
                String name = new String(cd.array(), pos + 46, nameLength, "UTF-8");
                entries.put(name, new Entry(zip, method, compressedSize, size, localHeaderOffset));
                pos += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    /** Reads the end-of-central-directory record, which sits in the last 22 + up to 65535 (comment) bytes. */
    private static ByteBuffer findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < EOCD_SIZE) throw new ZipException("not a zip file");
        int tail = (int) Math.min(length, EOCD_SIZE + 0xffff);
        ByteBuffer buf = ByteBuffer.allocate(tail).order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(length - tail);
        raf.readFully(buf.array());
        for (int pos = tail - EOCD_SIZE; pos >= 0; pos--) {
            if (buf.getInt(pos) == EOCD_SIGNATURE) {
                buf.position(pos);
                return buf.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new ZipException("no end of central directory: not a zip file");
    }

    /**
     * A descriptor for the bytes of a STORED entry inside the zip file, or null when the entry is
     * absent or compressed (a compressed entry cannot be read through a plain file range).
     */
    public AssetFileDescriptor getAssetFileDescriptor(String entryPath) {
        Entry entry = entries.get(entryPath);
        if (entry == null || entry.method != ZipEntry.STORED) return null;
        try {
            long dataOffset;
            try (RandomAccessFile raf = new RandomAccessFile(entry.zip, "r")) {
                ByteBuffer header = ByteBuffer.allocate(LOC_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                raf.seek(entry.localHeaderOffset);
                raf.readFully(header.array());
                if (header.getInt(0) != LOC_SIGNATURE) return null;
                int nameLength = header.getShort(26) & 0xffff;
                int extraLength = header.getShort(28) & 0xffff;
                dataOffset = entry.localHeaderOffset + LOC_HEADER_SIZE + nameLength + extraLength;
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.zip, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.size);
        } catch (IOException e) {
            return null;
        }
    }
}

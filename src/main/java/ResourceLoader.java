/*
 * Reads named entries out of packed .bin archive resources. openIndex parses an archive's header,
 * a data offset and an entry count followed by a UTF name, an int offset and a short size per
 * entry, and keeps one stream open on it; asking for the same archive again reuses it. loadImage
 * and loadMapStream add the .png or .map extension and call readEntry, which skips forward to the
 * entry or reopens the archive when the entry lies behind the current position, then reads the
 * stored size.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{
    /**
     * The single forward-only stream over the open archive; reading an earlier entry means
     * reopening it.
     */
    private DataInputStream stream; //Assume big endian, since J2ME uses it
    private String archiveName = "";
    private String[] entryNames;
    private int[] entryOffsets;
    /**
     * Sizes are signed 16-bit, so an entry holds at most 32767 bytes.
     */
    private short[] entrySizes;
    /**
     * Byte offset in the archive file where the stream now stands; readEntry skips forward from
     * here.
     */
    private int position;
    
    public Image loadImage(final String name, final String archive) {
        this.openIndex(archive.concat(".bin"));
        final byte[] entry = this.readEntry(name.concat(".png"));
        return Image.createImage(entry, 0, entry.length);
    }
    
    /**
     * The .map entry is wrapped as an in-memory stream, so the caller reads it without touching
     * the archive stream.
     */
    public DataInputStream loadMapStream(final String name, final String archive) {
        this.openIndex(archive.concat(".bin"));
        return new DataInputStream(new ByteArrayInputStream(this.readEntry(name.concat(".map"))));
    }
    
    private void openIndex(final String file) {
        // Opening the current archive again keeps the index and the stream position.
        if (this.archiveName.equals(file)) {
            return;
        }
        try {
            this.release(true);
            this.archiveName = file;
            // The 1×1 image only supplies a Class whose getResourceAsStream locates the archive.
            final Image image = Image.createImage(1, 1);
            this.stream = new DataInputStream(image.getClass().getResourceAsStream(this.archiveName));
            final short dataOffset = this.stream.readShort();
            this.entryNames = new String[this.stream.readShort()];
            this.entryOffsets = new int[this.entryNames.length];
            this.entrySizes = new short[this.entryNames.length];
            for (int i = 0; i < this.entryNames.length; ++i) {
                this.entryNames[i] = this.stream.readUTF();
                // Offsets are stored from the end of the header; adding dataOffset makes them
                // absolute in the file.
                this.entryOffsets[i] = this.stream.readInt() + dataOffset;
                this.entrySizes[i] = this.stream.readShort();
            }
            // position assumes the header ends exactly at dataOffset, where the entry data begins.
            this.position = dataOffset;
        }
        catch (Exception ex) {}
    }
    
    private byte[] readEntry(final String name) {
        int j;
        // Linear search by exact name; with duplicate names the first one wins.
        for (j = 0; j < this.entryNames.length && !name.equals(this.entryNames[j]); ++j) {}
        if (j >= this.entryNames.length) {
            return null;
        }
        if (this.stream == null || this.position > this.entryOffsets[j]) {
            // the stream cannot seek backwards, so reopen the archive
            this.release(false);
            final Image image = Image.createImage(1, 1);
            try {
                this.stream = new DataInputStream(image.getClass().getResourceAsStream(this.archiveName));
                this.stream.skipBytes(this.entryOffsets[j]);
            }
            catch (Exception ex) {}
        }
        else if (this.position <= this.entryOffsets[j]) {
            try {
                this.stream.skipBytes(this.entryOffsets[j] - this.position);
            }
            catch (Exception ex2) {}
        }
        final byte[] data = new byte[this.entrySizes[j]];
        try {
            this.stream.readFully(data);
        }
        catch (Exception ex3) {}
        // The next read continues from the end of this entry, so reading entries in offset order
        // never reopens the file.
        this.position = this.entryOffsets[j] + this.entrySizes[j];
        return data;
    }
    
    /**
     * With dropIndex false only the stream is closed and the index kept, as readEntry needs; true
     * also forgets the archive so the next openIndex parses it again.
     */
    private void release(final boolean dropIndex) {
        if (this.archiveName != null) {
            if (dropIndex) {
                this.archiveName = "";
                this.entryNames = null;
                this.entryOffsets = null;
                this.entrySizes = null;
            }
            try {
                this.stream.close();
                this.stream = null;
            }
            catch (Exception ex) {}
            System.gc();
        }
    }
}

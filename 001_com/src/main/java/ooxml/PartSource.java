package ooxml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An Open XML package (a zip file of parts). Opened for reading, all parts are read into memory;
 * part names may be given with or without the leading '/'. Opened on an output stream, the
 * package is written there when it is closed.
 */
public class PartSource {
    private final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
    private final Map<String, ZipEntry> entries = new LinkedHashMap<String, ZipEntry>();
    private final OutputStream output;

    public PartSource(String path) throws IOException {
        this(new FileInputStream(path), true);
    }

    public PartSource(InputStream input) throws IOException {
        this(input, false);
    }

    private PartSource(InputStream input, boolean closeInput) throws IOException {
        this.output = null;
        try {
            ZipInputStream zip = new ZipInputStream(input);
            byte[] chunk = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int n; (n = zip.read(chunk)) > 0;) {
                    data.write(chunk, 0, n);
                }
                String name = normalize(entry.getName());
                parts.put(name, data.toByteArray());
                entries.put(name, entry);
            }
        } finally {
            if (closeInput) {
                input.close();
            }
        }
    }

    /**
     * A package to be written to output when it is closed.
     */
    public PartSource(OutputStream output) {
        this.output = output;
    }

    private static String normalize(String partName) {
        String name = partName.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * The content of a part, or null when the package has no such part.
     */
    public InputStream GetPart(String partName) {
        byte[] data = parts.get(normalize(partName));
        return (data != null) ? new ByteArrayInputStream(data) : null;
    }

    public ZipEntry GetZipEntry(String partName) {
        return entries.get(normalize(partName));
    }

    /**
     * Sets the content of a part of a package that is being written.
     */
    public void PutPart(String partName, byte[] data) {
        String name = normalize(partName);
        parts.put(name, data);
        entries.put(name, new ZipEntry(name));
    }

    /**
     * Writes the parts to the output stream of a package being written, then closes the stream.
     */
    public void close() throws IOException {
        if (output != null) {
            ZipOutputStream zip = new ZipOutputStream(output);
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                zip.putNextEntry(new ZipEntry(part.getKey()));
                zip.write(part.getValue());
                zip.closeEntry();
            }
            zip.close();
        }
    }
}

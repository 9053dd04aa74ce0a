package fentenix.loopy.iso9660;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import fentenix.loopy.util.LittleEndian;

/**
 * An iterator for the entries on an ISO 9660 file system.
 */
class EntryEnumeration implements Enumeration<ISO9660FileEntry> {

    private final List<ISO9660FileEntry> queue;
    private final ISO9660FileSystem fileSystem;

    /**
     * Initialize an EntryEnumeration, which will iterate over the entries below
     * a directory entry.
     *
     * @param fileSystem the file system that's being iterated over
     * @param root       the directory entry that serves as root for this
     *                   enumeration.
     */
    public EntryEnumeration(ISO9660FileSystem fileSystem, ISO9660FileEntry root) {
        this.fileSystem = fileSystem;
        queue = new LinkedList<ISO9660FileEntry>();
        queue.add(root);
    }

    @Override
    public boolean hasMoreElements() {
        return !queue.isEmpty();
    }

    @Override
    public ISO9660FileEntry nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }

        ISO9660FileEntry result = queue.remove(0);

        if (result.isDirectory()) {
            byte[] directoryContent;
            try {
                directoryContent = fileSystem.getBytes(result);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            int pos = 0;
            boolean firstAfterEOS = false;
            while (pos < directoryContent.length) {
                if (LittleEndian.getUInt8(directoryContent, pos) > 0) {
                    ISO9660FileEntry child = new ISO9660FileEntry(
                            fileSystem, result.getPath(), directoryContent, pos + 1);

                    // Once a zero-length record has been seen, entries
                    // reporting a negative size are stepped over, not queued.
                    if (!firstAfterEOS || (child.getSize() >= 0)) {
                        if (!(".".equals(child.getName())
                                || "..".equals(child.getName()))) {
                            queue.add(child);
                        }
                    }
                    pos += child.getEntryLength();
                } else {
                    pos += 2;
                    firstAfterEOS = true;
                }
            }
        }
        return result;
    }
}

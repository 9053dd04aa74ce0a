/*
 * Reads a whole AndroidFile as UTF-8 text, throwing when it cannot be opened, and copies one
 * AndroidFile to another through 8 KB buffers.
 */
package fentenix.IO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file helpers over AndroidFile (plain files and SAF documents alike).
 */
public class Files {
    public static String readTextFile(AndroidFile file) throws IOException {
        InputStream in = file.openInputStream();
        if (in == null) throw new IOException("cannot read " + file.getAbsolutePath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Copies src to dst; on failure dst is left out (deleted). */
    public static void fileCopy(AndroidFile src, AndroidFile dst) {
        try (InputStream in = src.openInputStream(); OutputStream out = dst.openOutputStream()) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null stream from either side, lands here, and the partly
            // written dst is removed.
            dst.delete();
        }
    }
}

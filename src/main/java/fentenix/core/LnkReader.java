package fentenix.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Reads a Windows .lnk shortcut; all multi-byte numbers are little-endian.
 */
public class LnkReader {

    private boolean isLocal;
    private boolean isDirectory;
    private String real_file;
    private String relativePath;
    private String workingDirectory;
    private String commandLine;

    /**
     * The conditions short-circuit, so header bytes are read only from a regular .lnk file with at
     * least 100 bytes available. Anything but a regular file gives false before it is opened.
     */
    public static boolean isPotentialValidLink(File file) throws IOException {
        boolean toRet = false;

        if (!file.isFile()) {
            return false;
        }
        InputStream fis = new FileInputStream(file);

        try {

            toRet = file.isFile()
                    && file.getName().toLowerCase().endsWith(".lnk")
                    && fis.available() >= 100
                    && isMagicPresent(getBytes(fis, 32));

        } finally {
            fis.close();
        }

        return toRet;
    }

    public LnkReader(File file) throws IOException, ParseException {
        InputStream fis = new FileInputStream(file);
        try {
            parseLink(getBytes(fis));
        } finally {
            fis.close();
        }
    }

    public String getRealFilename() {
        return real_file;
    }

    public boolean isLocal(){
        return isLocal;
    }

    public boolean isDirectory(){
        return isDirectory;
    }

    public String getCommandLine(){
        return commandLine == null? "" : commandLine;
    }

    private static byte[] getBytes(InputStream in) throws IOException {
        return getBytes(in, null);
    }

    /**
     * A null size reads to end of stream. Otherwise it reads in 256-byte chunks until at least
     * size bytes are read, so the result may be longer. The stream is always closed here.
     */
    private static byte[] getBytes(InputStream in, Integer size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte buffer[] = new byte[256];
        int count = 0;
        while (size == null || size > 0) {
            count = in.read(buffer);
            if (count == -1)
                break;
            out.write(buffer, 0, count);
            if (size != null)
                size -= count;
        }

        in.close();

        return out.toByteArray();
    }

    private static boolean isMagicPresent(byte[] link) {
        final int magic = 0x0000004C;
        final int magic_offset = 0;

        // Requires at least 32 bytes and a first dword of 0x4C, that is, bytes 4C 00 00 00.
        return link.length >= 32 && bytesToDword(link, magic_offset) == magic;
    }

    private void parseLink(byte[] bytes) throws ParseException {
        try {
            if (!isMagicPresent(bytes)) {
                throw new ParseException("Invalid shortcut; magic is missing", 0);
            }

            // get the flags byte
            byte flags = bytes[0x14];

            // get the file attributes byte
            final int file_atts_offset = 0x18;
            byte file_atts = bytes[file_atts_offset];
            byte is_dir_mask = (byte) 0x10;

            // flag bits as a string, lowest bit first
            int flags2 = bytes[0x14] & 0xFF;
            // Adding 256 forces nine binary digits; dropping the leading 1 and reversing puts bit
            // i at index i. Example: 0x0D gives "100001101", then "00001101", then "10110000", so
            // bits 0, 2 and 3 are set.
            String lnkFlags = new StringBuffer(Integer.toBinaryString(256+flags2).substring(1)).reverse().toString();

            if ((file_atts & is_dir_mask) > 0) {
                isDirectory = true;
            } else {
                isDirectory = false;
            }

            // if the shell settings are present, skip them
            final int shell_offset = 0x4c;
            final byte has_shell_mask = (byte) 0x01;

            int shell_len = 0;
            if ((flags & has_shell_mask) > 0) {
                // the plus 2 accounts for the length marker itself
                shell_len = bytesToWord(bytes, shell_offset) + 2;
            }

            // get to the file settings
            int offset = shell_offset + shell_len;

            final byte is_local_mask = (byte)0x01;
            // Bit 0 of the flags at offset+8 selects the local path or the network path below.
            isLocal = (bytes[offset + 8] & is_local_mask) == 1;

            // figure out where all file strings are stored
            final int basename_off_offset = offset + 0x18;
            int net_volume_offset;

            int basename_offset = bytesToDword(bytes, basename_off_offset) + offset;
            String basename = getNullDelimitedString(bytes, basename_offset);

            if (isLocal) {
                // using the local volume and local path
                final byte local_vol_table_off_offset = 0x10;
                int local_vol_table_offset = bytesToDword(bytes, offset + local_vol_table_off_offset) + offset;

                real_file = getNullDelimitedString(bytes, local_vol_table_offset)
                        + basename;

            } else {
                // using the network volume and remaining path
                final byte net_vol_off_offset = 0x14;
                final byte net_vol_name_off_offset = 0x08;

                net_volume_offset = bytesToDword(bytes, offset + net_vol_off_offset) + offset;
                final String network_volume_name = getNullDelimitedString(bytes,
                        bytesToDword(bytes, net_volume_offset + net_vol_name_off_offset) + net_volume_offset);
                real_file = network_volume_name + "\\" + basename;
            }

            // the strings start where the file settings end; their size is the dword at offset
            int tableBoundary = offset + bytesToDword(bytes, offset);

            //Additional data strings:
            boolean hasName  = lnkFlags.substring(2, 3).equals("1") ? true: false;
            boolean hasRel  = lnkFlags.substring(3, 4).equals("1") ? true: false;
            boolean hasWorkDir  = lnkFlags.substring(4, 5).equals("1") ? true: false;
            boolean hasCmds  = lnkFlags.substring(5, 6).equals("1") ? true: false;

            // The optional strings follow in order: description, relative path, working directory,
            // command line. Each is a two-byte count of UTF-16 units followed by the units, and only
            // the low byte of each unit is kept. The next boundary is moved past both the count and
            // the string. The description is only stepped over.
            if (hasName) {
                tableBoundary += 2 + bytesToWord(bytes, tableBoundary) * 2;
            }
            int startIndexRelPath = tableBoundary+1;
            if(hasRel){
                int sizeOfRelPath = bytesToWord(bytes, tableBoundary) * 2;
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i <= sizeOfRelPath; i+=2) {
                    builder.append((char) bytes[startIndexRelPath+i]);
                }
                relativePath = builder.toString();
                tableBoundary = startIndexRelPath + sizeOfRelPath + 1;
            }

            int startIndexWorkingDir = tableBoundary+1;
            if(hasWorkDir){
                int sizeOfWorkingDir = bytesToWord(bytes, tableBoundary) * 2;
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i <= sizeOfWorkingDir; i+=2) {
                    builder.append((char) bytes[startIndexWorkingDir+i]);
                }
                workingDirectory = builder.toString();
                tableBoundary = startIndexWorkingDir + sizeOfWorkingDir + 1;
            }

            int startIndexCmds = tableBoundary+1;
            if(hasCmds){
                int sizeOfCmds = bytesToWord(bytes, tableBoundary) * 2;
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i <= sizeOfCmds; i+=2) {
                            builder.append((char) bytes[startIndexCmds+i]);
                }
                commandLine = builder.toString();
                }
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            throw new ParseException("Could not be parsed, probably not a valid WindowsShortcut", 0);
        }
    }

    private static String getNullDelimitedString(byte[] bytes, int off) {
        int len = 0;
        // count bytes until the null character (0)
        while (true) {
            if (bytes[off + len] == 0) {
                break;
            }
            len++;
        }

        return new String(bytes, off, len);
    }

    /**
     * Little-endian: bytes 0x34 then 0x12 give 0x1234.
     */
    private static int bytesToWord(byte[] bytes, int off) {
        return ((bytes[off + 1] & 0xff) << 8) | (bytes[off] & 0xff);
    }

    private static int bytesToDword(byte[] bytes, int off) {
        return (bytesToWord(bytes, off + 2) << 16) | (bytesToWord(bytes, off));
    }


}

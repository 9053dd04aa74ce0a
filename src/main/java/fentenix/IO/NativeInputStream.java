/*
 * Gives an InputStream over a SAF file whose reads are done by native methods. The constructor
 * gets a read-mode file descriptor and hands it to nativeOpenFile. Every later read, skip,
 * available or position call checks the closed flag and then passes straight to its native
 * counterpart.
 */
package fentenix.IO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NativeInputStream extends InputStream
{

  private long FILE;

  /**
   * Holds the descriptor from getFD, where -1 means it could not be obtained, and is set to 0 on
   * close.
   */
  private int FD;

  private boolean closed = false;

  /**
   * Throws if the file is not SAF, does not exist, gives no descriptor, or if the native open
   * returns -1.
   */
  public NativeInputStream (AndroidFile file) throws Exception {
    if (!file.isSaf()) {
      throw new Exception("Not SAF file");
    }

    if (!file.exists()) {
      throw new FileNotFoundException("Invalid file path");
    }

    FD = file.getFD("r");

    if (FD == -1) {
      throw new Exception("Failed to get file descriptor");
    }

    if (nativeOpenFile(FD) == -1) {
      throw new Exception("Failed to open native file");
    } else {
      closed = false;
    }
  }

  @Override
  public void close () throws IOException {
    // The closed flag is set before the native close, so a second close does nothing even if the
    // first one threw.
    if (!closed) {
      FD = 0;
      closed = true;
      if (nativeCloseFile() == -1) {
        throw new IOException("Failed to close native file");
      }
    }
  }

  @Override
  public int read () throws IOException {
    // The result is masked to 0 to 255 so that a 0xFF byte returns 255 rather than -1, which would
    // mean end of stream.
    byte buffer[] = new byte[1];

    if (read(buffer, 0, 1) != -1) {
      return buffer[0] & 0xFF;
    } else {
      return -1;
    }
  }

  @Override
  public int read (byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public int read (byte[] buffer, int byteOffset, int byteCount) throws IOException {
    // A zero-length read on a closed stream does not throw and still goes to the native call. The
    // native result is returned as it is, and single-byte read treats -1 as end of stream.
    if (closed && byteCount > 0) {
      throw new IOException("Stream Closed");
    }

    return nativeReadFile(buffer, byteOffset, byteCount);
  }

  @Override
  public long skip (long byteCount) throws IOException {
    if (closed) {
      throw new IOException("Stream Closed");
    }

    return nativeSkip(byteCount);
  }

  @Override
  public int available () throws IOException {
    if (closed) {
      throw new IOException("Stream Closed");
    }

    return nativeAvailable();
  }

  /**
   * Returns the native result with no check, unlike open and close, which treat -1 as failure.
   */
  public int position (long position) throws IOException {
    if (closed) {
      throw new IOException("Stream Closed");
    }

    return nativeSetPosition(position);
  }

  public native int nativeOpenFile (int FD);

  public native int nativeSetPosition (long position);

  public native long nativeSkip (long byteCount);

  public native int nativeAvailable ();

  public native int nativeCloseFile ();

  public native int nativeReadFile (byte[] buffer, int byteOffset, int byteCount);

}

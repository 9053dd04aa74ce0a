/*
 * Extends java.io.File so that one object can address either a plain filesystem path or a Storage
 * Access Framework document URI. The constructors resolve a leading "<code>" drive prefix through
 * Storages, either into a real path (kept in helper) or into a tree document URI whose separators
 * are %2F, and they set _isSAF. Each File override then branches on _isSAF: plain paths go to
 * helper or the superclass, and SAF paths go to DocumentsContract and ContentResolver queries
 * through Global.context. SAF writes go to a temp file in the cache directory, which nativeCopy
 * copies into the document's descriptor when the stream closes.
 */
package fentenix.IO;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import fentenix.Global;
import fentenix.core.NativeCore;
import fentenix.core.RandomStringGenerator;

public class AndroidFile extends File {

    /**
     * For a drive mapped to a plain folder this holds the resolved real path. For SAF it holds the
     * document URI string, and otherwise the path as given.
     */
    private String path;
    private boolean _isSAF = false;
    /**
     * Cached directory flag, where null means it has not been queried yet. It is filled by
     * isDirectory or by the (Uri, boolean) constructor.
     */
    private Boolean _isSAFDirectory = null;
    /**
     * Set only for SAF files. It can later be replaced by renameTo or openOutputStream with the
     * URI the provider returns.
     */
    private Uri uri;

    /**
     * The "<...>" prefix with its angle brackets, for example "<c>" from "<c>/a", or null when the
     * path has none.
     */
    private String driveCode = null;
    /**
     * Text between "documents/tree/" and the first "%3A" of a tree URI.
     */
    private String volumeCode = null;
    /**
     * File on the resolved drive path. The superclass still holds the raw "<code>" path, so
     * plain-path calls prefer helper whenever it is set.
     */
    private File helper = null;

    /**
     * Copies the file at path into the descriptor fd; close treats a negative result as failure.
     */
    public native int nativeCopy(int fd, String path);

    /**
     * Collects writes in a local temp file, because the document is only written from that file
     * when the stream is closed.
     */
    class AndroidFileOutputStream extends FileOutputStream {

        private ParcelFileDescriptor pfd;
        private String tempPath;

        public AndroidFileOutputStream(String tempPath, ParcelFileDescriptor pfd) throws FileNotFoundException {
            super(tempPath);
            this.pfd = pfd;
            this.tempPath = tempPath;
        }

        @Override
        public void close() throws IOException {
            // The stream is closed first so that every byte reaches the temp file before the copy
            // reads it.
            super.close();
            if (pfd != null) {
                // detachFd hands the raw descriptor to nativeCopy; the ParcelFileDescriptor no
                // longer closes it. A negative result becomes an IOException. The temp file is
                // deleted whether or not the copy worked.
                int fd = pfd.detachFd();
                int copied = nativeCopy(fd, tempPath);
                new File(tempPath).delete();
                if (copied < 0) {
                    throw new IOException("File was not copied");
                }
            } else {
                throw new IOException("Descriptor is not open");
            }
        }

    }

    /**
     * Reads straight from the document's descriptor, with no temp copy.
     */
    class AndroidFileInputStream extends FileInputStream {

        private ParcelFileDescriptor pfd;

        public AndroidFileInputStream(ParcelFileDescriptor pfd) {
            super(pfd.getFileDescriptor());
            this.pfd = pfd;
        }

        @Override
        public void close() throws IOException {
            // Closing the ParcelFileDescriptor as well releases the document handle that the
            // superclass stream does not own.
            super.close();
            if (pfd != null) {
                pfd.close();
            }
        }

    }

    /**
     * Only the superclass is set up: path, uri and helper stay null and _isSAF stays false, so the
     * plain-path methods fall back to the superclass.
     */
    public AndroidFile(URI uri) {
        super(uri);
    }

    /**
     * A drive code mapped to a plain folder is joined to the drive path with a single '/' where
     * neither side has one, e.g. drive "/storage/x" and "<c>music" give "/storage/x/music".
     */
    public AndroidFile(String path) {
        super(path);
        extractDriveCode(path);
        StorageInfo driveInfo = driveCode != null ? Storages.getDriveByCode(driveCode) : null;
        this._isSAF = path.startsWith("content://") || (driveInfo != null && driveInfo.isSAF);

        if (!_isSAF) {
            if (driveInfo != null) {
                String realPath = path.substring(driveCode.length());
                if (!realPath.isEmpty()) {
                    if (!driveInfo.path.endsWith("/") && !realPath.startsWith("/")) {
                        this.path = driveInfo.path + "/" + realPath;
                    } else {
                        this.path = driveInfo.path + realPath;
                    }
                } else {
                    // An empty remainder means the path names the drive root itself.
                    this.path = driveInfo.path + realPath;
                }
                helper = new File(this.path);
            } else {
                this.path = path;
            }
        } else {
            if (driveInfo != null) {
                String realPath = path.substring(driveCode.length());
                // For a drive URI ending in an encoded colon, the leading slash is dropped and the
                // rest is encoded, so "<c>/a/b" becomes "<drive>a%2Fb".
                if (driveInfo.path.endsWith("%3A") && realPath.startsWith("/")) {
                    realPath = realPath.substring(1);
                }
                path = driveInfo.path + Uri.encode(realPath);
            } else {
                // A bare tree URI gets "/document" plus its own last segment appended, e.g.
                // ".../tree/X%3Ay" becomes ".../tree/X%3Ay/document/X%3Ay", which gives a document
                // URI for the tree root.
                extractVolumeCode(path);
                if (!path.contains("document/" + volumeCode)) {
                    path += "/document" + path.substring(path.lastIndexOf("/"));
                }
            }
            this.path = path;
            uri = Uri.parse(path);
        }
    }

    public AndroidFile(File parent, String child) {
        this(parent.getAbsolutePath(), child);
    }

    /**
     * Same as the public (File, String) constructor with the arguments swapped; listFiles uses it
     * to build children.
     */
    private AndroidFile(String child, File parent) {
        this(parent.getAbsolutePath(), child);
    }

    /**
     * Resolves parent as the single-path constructor does, then appends child, using "/" for plain
     * paths and an encoded child after "%2F" for SAF paths.
     */
    public AndroidFile(String parent, String child) {
        super(parent, child);
        extractDriveCode(parent);
        StorageInfo c_driveInfo = driveCode != null ? Storages.getDriveByCode(driveCode) : null;
        this._isSAF = parent.startsWith("content://") || (c_driveInfo != null && c_driveInfo.isSAF);

        if (!_isSAF) {
            if (c_driveInfo != null) {
                String realPath = parent.substring(driveCode.length());
                if (!realPath.isEmpty()) {
                    if (!c_driveInfo.path.endsWith("/") && !realPath.startsWith("/")) {
                        path = c_driveInfo.path + "/" + realPath;
                    } else {
                        path = c_driveInfo.path + realPath;
                    }
                } else {
                    path = c_driveInfo.path + realPath;
                }

                // Adds a '/' only when neither side supplies one.
                if (!path.endsWith("/") && !child.startsWith("/")) {
                    path += "/" + child;
                } else {
                    path += child;
                }
                helper = new File(path);
            } else {
                // With no drive code, the superclass has already joined parent and child.
                path = getPath();
            }
        } else {
            if (c_driveInfo != null) {
                String realPath = parent.substring(driveCode.length());
                if (c_driveInfo.path.endsWith("%3A") && realPath.startsWith("/")) {
                    realPath = realPath.substring(1);
                }
                parent = c_driveInfo.path + Uri.encode(realPath);
            } else {
                extractVolumeCode(parent);
                if (!parent.contains("document/" + volumeCode)) {
                    parent += "/document" + parent.substring(parent.lastIndexOf("/"));
                }
            }
            // A child that starts with '/' already encodes to a leading %2F, so no extra separator
            // is added; e.g. "b c" under ".../X%3Aa" gives ".../X%3Aa%2Fb%20c".
            if (!parent.endsWith("%2F") && !child.startsWith("/")) {
                path = parent + "%2F" + Uri.encode(child);
            } else {
                path = parent + Uri.encode(child);
            }
            uri = Uri.parse(path);
        }
    }

    /**
     * Presets the directory flag, so listUri results need no extra MIME query on isDirectory.
     */
    public AndroidFile(Uri uri, boolean isDirectory) {
        super(uri.toString());
        _isSAF = true;
        String path = uri.toString();
        extractVolumeCode(path);

        if (!path.contains("document/" + volumeCode)) {
            path += "/document" + path.substring(path.lastIndexOf("/"));
        }

        this.path = path;
        this.uri = Uri.parse(path);
        this._isSAFDirectory = isDirectory;
    }

    public AndroidFile(Uri uri) {
        super(uri.toString());
        _isSAF = true;
        String path = uri.toString();
        extractVolumeCode(path);

        if (!path.contains("document/" + volumeCode)) {
            path += "/document" + path.substring(path.lastIndexOf("/"));
        }

        this.path = path;
        this.uri = Uri.parse(path);
    }

    public boolean isSaf() {
        return this._isSAF;
    }

    /**
     * Percent-decodes a URI-style path, e.g. "%2F" back to "/".
     */
    public static String decodePath(String path) {
        return Uri.decode(path);
    }

    /* Overriden Methods */

    @Override
    public String getAbsolutePath() {
        // For SAF the "absolute path" is the encoded document URI string itself.
        if (_isSAF == false) {
            return helper != null ? helper.getAbsolutePath() : super.getAbsolutePath();
        } else {
            return this.path;
        }
    }

    @Override
    public String getName() {
        if (_isSAF == false) {
            return helper != null ? helper.getName() : super.getName();
        } else {
            // Takes the decoded text after the last %2F, or after %3A for a top-level document,
            // e.g. "...%3Aa%2Fb%20c" gives "b c"; with neither separator it gives "".
            int slash = path.lastIndexOf("%2F");
            if (slash == -1) {
                slash = path.lastIndexOf("%3A");
                if (slash == -1) {
                    return "";
                }
            }
            return Uri.decode(path.substring(slash + 3));
        }
    }

    @Override
    public String getParent() {
        if (_isSAF == false) {
            return helper != null ? helper.getParent() : super.getParent();
        } else {
            // Returns an encoded URI string. One trailing %2F is dropped, then the text is cut
            // before the last %2F, or kept through %3A for a top-level item, e.g.
            // ".../document/X%3Aa" gives ".../document/X%3A".
            String _filepath = this.path;
            if (_filepath.endsWith("%2F")) {
                _filepath = _filepath.substring(0, _filepath.length() - 3);
            }
            int slash = _filepath.lastIndexOf("%2F");
            if (slash == -1) {
                slash = _filepath.lastIndexOf("%3A");
                if (slash == -1) {
                    return "";
                }
            } else {
                return _filepath.substring(0, slash);
            }
            return _filepath.substring(0, slash + 3);
        }
    }

    public long length() {
        if (_isSAF == false) {
            return helper != null ? helper.length() : super.length();
        } else {
            // The size comes from the provider's COLUMN_SIZE and is 0 when the query fails.
            return fileSize();
        }
    }

    public boolean isFile() {
        if (_isSAF == false) {
            return helper != null ? helper.isFile() : super.isFile();
        } else {
            return !isDirectory();
        }
    }

    public boolean mkdirs() {
        if (_isSAF == false) {
            return helper != null ? helper.mkdirs() : super.mkdirs();
        } else {
            // An existing document gives false, as File.mkdirs does; the path must also contain
            // "document/<volume>".
            if (uriExists(Uri.parse(this.path))) {
                return false;
            }

            int documentStart = this.path.indexOf("document/" + volumeCode);

            if (documentStart == -1) {
                return false;
            }

            // Offsets past "tree/<volume>%3A" and "document/<volume>%3A<base>%2F", so they hold for a
            // volume code of any length
            String baseDocumentID = this.path.substring(this.path.indexOf("tree/" + volumeCode) + 8 + volumeCode.length(), documentStart - 1);
            // Suffix is everything after "document/<volume>%3A<base>%2F", i.e. the folders below
            // the tree's base document.
            String suffix = this.path.substring(documentStart + 12 + volumeCode.length() + baseDocumentID.length() + 3);
            // Prefix is the base document URI, without the suffix and its leading %2F.
            String prefix = this.path.substring(0, this.path.length() - suffix.length() - 3);

            // Example: ".../tree/X%3Aa/document/X%3Aa%2Fb%2Fc" gives base "a", prefix
            // ".../document/X%3Aa" and parts "b" and "c", each created in turn under the one
            // before.
            String[] parts = suffix.split("%2F");

            for (String p : parts) {

                Uri createdUri = null;

                try {

                    String newUri = prefix + "%2F" + p;
                    if (uriExists(Uri.parse(newUri))) {
                        prefix = newUri;
                        // The continue skips the createdUri check, so a segment that already
                        // exists does not count as a failure.
                        continue;
                    }
                    // The provider gets the decoded folder name as the display name.
                    createdUri = DocumentsContract.createDocument(resolver(), Uri.parse(prefix), DocumentsContract.Document.MIME_TYPE_DIR, Uri.decode(p));

                    prefix = newUri;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed creation ends the walk with false; any folders already created stay in
                // place.
                if (createdUri == null) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean mkdir() {
        if (_isSAF == false) {
            return helper != null ? helper.mkdir() : super.mkdir();
        } else {

            // Creates only the last level: the parent URI is cut at the last %2F and must already
            // exist. A top-level item with no %2F gives false.
            String absPath = getPathWithoutLastSlash();
            int slash = absPath.lastIndexOf("%2F");

            if (slash == -1) {
                return false;
            }

            Uri createdUri = null;
            String parentPath = absPath.substring(0, slash);
            String dirName = Uri.decode(absPath.substring(slash + 3));

            try {
                createdUri = DocumentsContract.createDocument(resolver(), Uri.parse(parentPath), DocumentsContract.Document.MIME_TYPE_DIR, dirName);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return createdUri != null;
        }
    }

    @Override
    public boolean exists() {
        if (_isSAF == false) {
            return helper != null ? helper.exists() : super.exists();
        } else {
            // True when a query on the stored URI returns at least one row.
            return uriExists(uri);
        }
    }

    @Override
    public boolean renameTo(File dest) {
        if (_isSAF == false) {
            return helper != null ? helper.renameTo(dest) : super.renameTo(dest);
        } else {
            // dest must be an AndroidFile, because this cast is not checked; an existing
            // destination gives false.
            AndroidFile dest2 = (AndroidFile) dest;
            if (dest.exists()) {
                return false;
            }

            String sourceParent = getParent();
            String destParent = dest2.getParent();

            // Same parent means renameDocument with the destination's name. The stored uri and
            // path then follow the URI the provider returns.
            if (destParent.equals(sourceParent)) {
                String name = dest2.getName();
                try {
                    Uri renamedUri = DocumentsContract.renameDocument(resolver(), getUri(), name);
                    if (renamedUri != null) {
                        this.uri = renamedUri;
                        this.path = this.uri.toString();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Across folders only files are moved, through moveDocument from this parent to
                // the destination parent.
                if (isDirectory()) {
                    return false;
                }
                try {
                    Uri mUri = DocumentsContract.moveDocument(resolver(), this.uri, Uri.parse(getParent()), Uri.parse(dest2.getParent()));
                    // A move keeps the name, so a different destination name is given afterwards.
                    if (mUri != null && !dest2.getName().equals(getName())) {
                        mUri = DocumentsContract.renameDocument(resolver(), mUri, dest2.getName());
                    }
                    if (mUri != null) {
                        this.uri = mUri;
                        this.path = this.uri.toString();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    @Override
    public boolean delete() {
        if (_isSAF == false) {
            return helper != null ? helper.delete() : super.delete();
        } else {
            boolean success = false;
            try {
                // Any exception from the provider gives false.
                success = DocumentsContract.deleteDocument(resolver(), this.uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }
    }

    @Override
    public AndroidFile[] listFiles() {
        if (_isSAF == false) {
            // Plain children are built with this file's resolved absolute path as their parent, so
            // they carry real paths and not "<code>" ones; a null from list() stays null.
            String[] files = helper != null ? helper.list() : super.list();
            if (files == null) {
                return null;
            }
            int size = files.length;
            AndroidFile[] afiles = new AndroidFile[size];
            for (int i = 0; i < size; i++) {
                afiles[i] = new AndroidFile(files[i], this);
            }
            return afiles;
        } else {
            // SAF children come from a single provider query, with their directory flags
            // prefilled.
            return listUri(this.uri);
        }
    }

    @Override
    public String[] list() {
        if (_isSAF == false) {
            return helper != null ? helper.list() : super.list();
        } else {
            // Names are the decoded display names that getName derives from each child's URI.
            AndroidFile[] files = listUri(this.uri);
            int size = files.length;
            String[] afiles = new String[size];
            for (int i = 0; i < size; i++) {
                afiles[i] = files[i].getName();
            }
            return afiles;
        }
    }

    @Override
    public boolean isDirectory() {
        if (_isSAF == false) {
            return helper != null ? helper.isDirectory() : super.isDirectory();
        } else {
            // The first query result is cached, so a later change of type is not seen by this
            // object.
            if (_isSAFDirectory != null) {
                return _isSAFDirectory;
            } else {
                return (_isSAFDirectory = isSAFDirectory(this.uri));
            }
        }
    }

    public boolean createNewFile() throws IOException {
        if (_isSAF == false) {
            return helper != null ? helper.createNewFile() : super.createNewFile();
        } else {
            // The parent must exist. The display name comes from getName. An existing document gives
            // false, as with File.createNewFile.
            if (exists()) {
                return false;
            }
            // The document is created with MIME type "image".
            if (DocumentsContract.createDocument(resolver(), Uri.parse(getParent()), "image", getName()) != null) {
                return true;
            }
            return false;
        }
    }

    public long lastModified() {
        if (_isSAF == false) {
            return helper != null ? helper.lastModified() : super.lastModified();
        } else {
            // Milliseconds from COLUMN_LAST_MODIFIED, or 0 when the value is absent or the query
            // fails.
            return fileLastModified();
        }
    }
    /* Utilities Methods */

    public boolean isDirWriteAble() {

        // Tests writability by creating a file "mdbx_" plus five random alphanumerics plus ".temp"
        // inside this directory and deleting it again; the result is true only when the creation
        // returned true.
        boolean isWritable = false;

        if (isDirectory() && exists()) {

            String dummyFileName = "mdbx_" + RandomStringGenerator.generateRandomString(5, RandomStringGenerator.Mode.ALPHANUMERIC) + ".temp";

            // Built from path, which already holds the resolved path or URI, so the child needs no
            // drive code.
            AndroidFile dummyFile = new AndroidFile(path, dummyFileName);

            try {
                isWritable = dummyFile.createNewFile();

                dummyFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return isWritable;
    }
    /* Tools */

    public int getFD(String mode) throws FileNotFoundException {
        if (_isSAF == false) {
            // A plain path gives -1 and opens nothing.
            return -1;
        } else {
            ParcelFileDescriptor pfd = resolver().openFileDescriptor(uri, mode);
            // The raw descriptor is detached from the ParcelFileDescriptor, so the caller owns it
            // and must close it.
            return pfd.detachFd();
        }
    }

    /**
     * Swaps the drive's path prefix for its code and decodes the result. For a SAF drive ending in
     * %3A, a "%2F" is added, so ".../X%3Aa%2Fb" with code "<c>" gives "<c>/a/b". A null drive
     * gives the raw path.
     */
    public String getRelativeHumanReadablePath(StorageInfo driveInfo) {
        if (driveInfo == null) {
            return this.path;
        }
        String rpath = this.path;

        if (driveInfo.code != null && this.path.startsWith(driveInfo.path)) {
            String encoded = driveInfo.code;
            if (isSaf() && driveInfo.path.endsWith("%3A")) {
                encoded += "%2F";
            }
            rpath = Uri.decode(this.path.replace(driveInfo.path, encoded));
        }
        return rpath;
    }

    public String getRelativeHumanReadablePath(String rootDirectory) {
        // Cuts by length alone, so path must start with rootDirectory.
        String npath = this.path.substring(rootDirectory.length());

        if (this.isSaf()) {
            return Uri.decode(npath);
        }

        // Plain results always start with '/' and drop a trailing '/' unless it is the root, e.g.
        // root "/s" and path "/s/a/" give "/a", and path "/s" gives "/".
        if (!npath.startsWith("/")) {
            npath = "/" + npath;
        }

        if (npath.endsWith("/") && npath.length() > 1) {
            npath = npath.substring(0, npath.length() - 1);
        }

        return npath;
    }

    public Uri getUri() {
        if (_isSAF == false) {
            // From API level 24, the FileProvider authority "<package>.provider" must be declared
            // for this call to work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context = Global.context;
                return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", this);
            }
            return Uri.fromFile(this);
        } else {
            return this.uri;
        }
    }

    public OutputStream openOutputStream() {
        // The default mode "rwt" opens the document for reading and writing and truncates it.
        return openOutputStream("rwt");
    }

    public OutputStream openOutputStream(String modeAndroid) {

        if (_isSAF == false) {

            try {
                // Writes go straight to the resolved real path, and any failure gives null.
                return new FileOutputStream(getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {
            try {
                if (uriExists(this.uri)) {
                    // Data reaches the document only when the returned stream is closed.
                    return getUriOutputStream(uri, modeAndroid);
                } else {
                    // A missing document is created in the folder before the last %2F, and uri is
                    // switched to the created URI; path is left as it was.
                    int slash = path.lastIndexOf("%2F");

                    if (slash == -1) {
                        return null;
                    }

                    String parentPath = path.substring(0, slash);
                    String filename = this.getName();

                    try {
                        Uri createdUri = DocumentsContract.createDocument(resolver(), Uri.parse(parentPath), "image", filename);

                        if (createdUri != null) {
                            this.uri = createdUri;
                            return getUriOutputStream(uri, modeAndroid);
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    private AndroidFileOutputStream getUriOutputStream(Uri uri, String modeAndroid) throws FileNotFoundException {
        // The descriptor is opened before the temp file exists; if it cannot be opened,
        // FileNotFoundException is raised and no temp file is made.
        ParcelFileDescriptor pfd = Global.context.getContentResolver().openFileDescriptor(uri, modeAndroid);

        // A random UUID gives each open stream its own temp file in the app cache directory.
        String tmpPath = new File(Global.context.getCacheDir(), UUID.randomUUID().toString()).getAbsolutePath();

        return new AndroidFileOutputStream(tmpPath, pfd);
    }

    public InputStream openInputStream() {
        if (_isSAF == false) {

            try {

                return new FileInputStream(getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {

            // A SAF document that does not exist gives null and opens no descriptor.
            if (uriExists(uri) == false) {
                return null;
            }
            try {
                ParcelFileDescriptor pfd = Global.context.getContentResolver().openFileDescriptor(uri, "r");
                return new AndroidFileInputStream(pfd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public String getDriveCode() {
        return driveCode;
    }

    /**
     * Private Methods
     */

    private InputStream getInputStreamFromByteArray() throws FileNotFoundException {
        // getFD returns -1 for plain paths, so only SAF documents are read; the whole file is
        // loaded into memory by the native call.
        int fd = getFD("r");

        if (fd != -1) {

            byte[] filBytes = NativeCore.nativeGetFileBytes(fd);
            return new ByteArrayInputStream(filBytes);
        }
        return null;
    }

    private String getPathWithoutLastSlash() {
        String absPath = path;

        if (absPath.endsWith("%2F")) {
            // Only one trailing %2F is removed.
            absPath = absPath.substring(0, absPath.length() - 3);
        }

        return absPath;
    }

    private long fileSize() {
        Cursor cursor = null;
        String len = null;
        try {
            // The size column is read as a string and parsed. A null value, an empty cursor or a
            // query exception gives 0.
            cursor = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_SIZE}, null, null, null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return 0;
                } else {
                    len = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(cursor);
        }
        return len != null ? Long.parseLong(len) : 0;
    }

    private long fileLastModified() {
        Cursor cursor = null;
        String modified = null;
        try {
            cursor = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return 0;
                } else {
                    modified = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(cursor);
        }
        return modified != null ? Long.parseLong(modified) : 0;
    }

    private boolean uriExists(Uri uri) {
        boolean success = false;
        Cursor cursor = null;
        try {

            // A failed query counts as not found, like an empty result.
            cursor = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            if (cursor.getCount() > 0) {
                success = true;
            }
        } catch (Exception e) {
            // a failed query means the document does not exist
        } finally {
            closeQuietly(cursor);
        }
        return success;
    }

    private boolean isSAFDirectory(Uri uri) {
        boolean isDirectory = false;
        Cursor cursor = null;
        try {
            String mimeType = null;

            cursor = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);

            // A null MIME type, an empty cursor or any exception gives false; only MIME_TYPE_DIR
            // counts as a directory.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return false;
                } else {
                    mimeType = cursor.getString(0);

                }
            }

            isDirectory = mimeType != null && mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return isDirectory;
    }

    /**
     * A null argument is ignored, runtime exceptions propagate, and checked exceptions from close
     * are dropped.
     */
    private void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    private ContentResolver resolver() {
        // Global.context must be set before any SAF operation runs.
        return Global.context.getContentResolver();
    }

    private AndroidFile[] listUri(Uri uri) {
        List<AndroidFile> files = new LinkedList<>();

        // The children query needs uri to be a tree-based document URI, so that its document id
        // and tree authority can be derived.
        Uri documentChildrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        Cursor cursor = null;
        try {

            cursor = resolver().query(documentChildrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);
            while (cursor.moveToNext()) {
                String docid = cursor.getString(0);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, docid);
                // Each child's directory flag is taken from its MIME type and passed to the
                // constructor, which avoids one query per child later.
                boolean isDirectory = cursor.getString(1).equals(DocumentsContract.Document.MIME_TYPE_DIR);
                files.add(new AndroidFile(documentUri, isDirectory));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        // Errors leave a partial or empty list, so a returned array is never null.
        int size = files.size();
        AndroidFile[] afiles = new AndroidFile[size];
        for (int i = 0; i < size; ++i) {
            afiles[i] = files.get(i);
        }

        return afiles;
    }

    private void extractDriveCode(String path) {
        // Only a path that starts with '<' and contains '>' sets driveCode, which then runs up to
        // and including the first '>'.
        if (path.startsWith("<")) {
            int index = path.indexOf(">");
            if (index > -1) {
                driveCode = path.substring(0, index + 1);
            }
        }
    }

    private void extractVolumeCode(String path) {
        int i = path.indexOf("documents/tree/");
        int e = path.indexOf("%3A");
        // Without %3A the volume code runs to the end of the string.
        if (e == -1) {
            this.volumeCode = path.substring(i + "documents/tree/".length());
        } else {
            this.volumeCode = path.substring(i + "documents/tree/".length(), e);
        }
    }

}

/*
 * Keeps a static registry from image path to OpenGL texture name, plus a queue of pending image
 * reloads. init must create the map before textures are registered with addTexture, looked up with
 * getTexture or freed with deleteTexture. addReplacedTexture queues an existing name together with
 * a new file path. updateReplacedTextures hands off to EmuVideo only when that queue is non-empty.
 * replaceTextures drains the queue, decoding each file and loading it through the same texture
 * name.
 */
package fentenix.graphics.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.graphics.EmuVideo;
import fentenix.logging.Log;

public class TexturesManager {
    public static Map<String, TextureMapItem> textures;
    private static List<TextureReplaceItem> texturesToReplace;

    public static void init()
    {
        // Calling init again keeps existing entries; addTexture, deleteTexture, deleteAllTextures,
        // getTexture and addReplacedTexture all dereference the map, so init must run first.
        if (textures == null) {
            textures = new HashMap<>();
        }
    }

    public static boolean addTexture(String path, int textureID)
    {
        // A path already registered keeps its first texture name; the new ID is not stored and
        // false is returned.
        if (getTextureItem(path) == null) {
            textures.put(path, new TextureMapItem(textureID));
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteTexture(String path)
    {
        TextureMapItem item = getTextureItem(path);
        if (item != null) {
            textures.remove(path);
            // The entry leaves the map before its name is freed, and the TextureMapItem array is
            // passed directly as the name buffer.
            GLES20.glDeleteTextures(1, item.textureID, 0);
            if (Log.DEBUG) {
                Log.log("TEXTM DELETED " + path);
            }
            return true;
        } else {
            return false;
        }
    }

    public static void deleteAllTextures()
    {
        // Frees the GL name of each entry; the map itself is not cleared here.
        for (Object objKey : textures.keySet()) {
            String key = objKey.toString();
            TextureMapItem item = textures.get(key);
            GLES20.glDeleteTextures(1, item.textureID, 0);
            if (Log.DEBUG) {
                Log.log("TEXTM DELETEALL " + key);
            }
        }
    }

    public static void addReplacedTexture(String oldPath, String newPath)
    {
        // An unknown oldPath is ignored. The queued item reuses oldPath's existing GL name rather
        // than a new one, and the map still points oldPath at it.
        TextureMapItem oldTexture = textures.get(oldPath);
        if (oldTexture != null) {
            if (texturesToReplace == null) {
                texturesToReplace = new LinkedList<>();
            }
            texturesToReplace.add(new TextureReplaceItem(oldTexture.textureID[0], newPath));
        }
    }

    public static void updateReplacedTextures()
    {
        // EmuVideo is only triggered while reloads are pending.
        if (texturesToReplace == null || texturesToReplace.size() <= 0) {
            return;
        }

        EmuVideo.updateReplacedTextures();
    }

    public static void replaceTextures()
    {
        if (texturesToReplace == null) {
            return;
        }

        // size is read once and each pass removes the head, so with 3 queued items index 0 is
        // removed three times and the queue ends empty.
        int size = texturesToReplace.size();
        if (size == 0) {
            return;
        }

        // One GLTexture is reused; setTextureID points it at each queued name before loadGLTexture
        // takes the decoded bitmap.
        GLTexture texture = new GLTexture();
        for (int i = 0; i < size; i++) {
            TextureReplaceItem item = texturesToReplace.remove(0);
            Bitmap newTexture = Global.decodeFile(new AndroidFile(item.path));
            texture.setTextureID(item.textureID);
            texture.loadGLTexture(newTexture);
            // The decoded bitmap is not used after loadGLTexture, so its memory is released on
            // every pass.
            newTexture.recycle();
        }
    }

    private static TextureMapItem getTextureItem(String path)
    {
        return textures.get(path);
    }

    public static int getTexture(String path)
    {
        TextureMapItem item = getTextureItem(path);
        if (item != null) {
            return item.textureID[0];
        } else {
            // -1 marks a path that was never registered or has been deleted.
            return -1;
        }
    }

    public static void printTextures()
    {
        if (textures == null) {
            return;
        }
        for (Object objKey : textures.keySet()) {
            Log.log(objKey.toString() + " " + textures.get(objKey).textureID[0]);
        }
    }

}

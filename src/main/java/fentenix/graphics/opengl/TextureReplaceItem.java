/*
 * Pairs an existing texture name with the image file path whose contents should be reloaded into
 * it.
 */
package fentenix.graphics.opengl;

class TextureReplaceItem {
    public int textureID;
    public String path;

    public TextureReplaceItem(int textureID, String path) {
        this.textureID = textureID;
        this.path = path;
    }
}

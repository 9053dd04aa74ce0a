/*
 * Holds one OpenGL texture name in a one-element array, the buffer form that glDeleteTextures
 * takes.
 */
package fentenix.graphics.opengl;

class TextureMapItem {
    public int[] textureID;

    public TextureMapItem(int textureID) {
        this.textureID = new int[1]; this.textureID[0] = textureID;
    }
}

package ralrolia.magicbox.free;

import fentenix.keyboard.KeyCodeInfo;

/**
 * One key that uiKeyCodesDialog offers; the list shows its display name.
 */
class KeyCodeItem {
    private final int keyCode;

    public KeyCodeItem(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String toString() {
        return KeyCodeInfo.getDosboxKeyInfo(keyCode, false);
    }
}

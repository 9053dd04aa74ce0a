/*
 * Callback that reports a boolean after a first loading step and then delivers the finished
 * CollectionItem profile.
 */
package ralrolia.magicbox.free;

import fentenix.collection.CollectionItem;

interface ProfileImportEventListener {
    void onBasicsLoad(final boolean isGoodGame);
    void onFinish(final CollectionItem profile);
}

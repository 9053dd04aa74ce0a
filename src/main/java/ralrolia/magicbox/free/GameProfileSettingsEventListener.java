/*
 * Declares two callbacks, each given a DosboxConfig and a CollectionItem: onSave also takes a
 * title and paths, and onSetupRun takes CD-ROM images and a cue file.
 */
package ralrolia.magicbox.free;

import fentenix.collection.CollectionItem;
import fentenix.dosbox.DosboxConfig;

interface GameProfileSettingsEventListener {
    void onSave(DosboxConfig dosboxConfig, CollectionItem collectionItem, String title, String gamePath, String binPath);

    void onSetupRun(DosboxConfig dosboxConfig, CollectionItem collectionItem, String cdrom1Image, String cdrom2Image, String cdromCueFile);
}

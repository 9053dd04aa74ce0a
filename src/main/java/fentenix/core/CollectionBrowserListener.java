/*
 * Callback for a picked non-folder item; returning true dismisses the browser.
 */
package fentenix.core;

import fentenix.collection.CollectionItem;

interface CollectionBrowserListener {
    boolean onPick(CollectionItem item);
}

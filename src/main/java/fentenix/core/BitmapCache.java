/*
 * Keeps a static, append-only list of decoded bitmaps keyed by name, where each entry's ID equals
 * its list index. add decodes a name once and returns its index, or returns the existing index
 * when the name is already present. Lookups go by index or by name, and they return null, or -1,
 * before the first add.
 */
package fentenix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;

public class BitmapCache {
    private static List<BitmapCacheItem> cache;
    public static void init(){
	    // On a fresh cache these two take indexes 0 and 1.
	    add("img_empty");
	    add(Global.defaultBackgroundImage);
    }

    public static void remove(String name){
        if (cache==null) return;
        BitmapCacheItem item = get(name);
        if (item==null) return;
        // The item keeps its position, so every ID stays that of its own bitmap; a later add of
        // the name decodes it again into a new position.
        item.name = "";
        item.bitmap = null;
    }

    public static int add(String name){
        if (cache==null) cache = new ArrayList<>();
        for (int i=0; i<cache.size(); i++){
              if (cache.get(i).name.equals(name)) return i;
        }

        BitmapCacheItem item = new BitmapCacheItem();
        item.name = name;
        item.ID = cache.size();

        // Names starting with user_ are image files in the current game's images folder, with the
        // empty_image resource used when the file is absent; other names are resolved as app
        // resources through Global.getImageID.
        if (!name.startsWith("user_")) {
            item.bitmap = BitmapFactory.decodeResource(Global.context.getResources(), Global.getImageID(name));
        } else {
            AndroidFile imgFile = new AndroidFile(Global.currentGameImagesPath, name);
            if(imgFile.exists()){
                item.bitmap = Global.decodeFile(imgFile);
            } else {
            	item.bitmap = BitmapFactory.decodeResource(Global.context.getResources(), Global.empty_image);
            }
        }

        cache.add(item);

        return item.ID;
    }
    public static BitmapCacheItem get(int index){
        if (cache==null) return null;
        // Valid indexes run from 0 to size-1; with three entries, for example, 3 or -1 give null.
        if (index<0 || index>cache.size()-1) return null;
        return cache.get(index);
    }
    public static BitmapCacheItem get(String name){
        if (cache==null) return null;
        for (int i=0; i<cache.size(); i++){
              BitmapCacheItem item = cache.get(i);
              if (item.name.equals(name)) return  item;
        }
        return null;
    }
    public static int getCacheIndex(String name){
        if (cache==null) return -1;
        if (name==null) return -1;
        // Null and blank names return -1, so a removed entry, whose name is empty, is never
        // matched here.
        if (name.trim().equals("")) return -1;

        for (int i=0; i<cache.size(); i++){
            if (cache.get(i).name.equals(name)) return i;
        }

        return -1;
    }
    public static Bitmap getBitmap(int index){
        if (cache==null) return null;
        if (index<0 || index>cache.size()-1) return null;
        return cache.get(index).bitmap;
    }
    public static Bitmap getBitmap(String name){
        if (cache==null) return null;
        for (int i=0; i<cache.size(); i++){
            BitmapCacheItem item = cache.get(i);
            if (item.name.equals(name)) return  item.bitmap;
        }

        return null;
    }

}

/*
 * Callback delivering tilt settings in one call: selected profile items, sensitivity, invert flag,
 * delay, x/y offsets and pressure.
 */
package ralrolia.magicbox.free;

import java.util.List;

import fentenix.mapper.MapperProfileItem;

interface TiltDialogEventListener {
    void onPick(List<MapperProfileItem> items, double sensitivity, boolean invert, int delay, int xoffset, int yoffset, int pressure);
}

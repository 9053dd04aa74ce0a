/*
 * Setting kinds that SaveSettings uses as keys when marking what to save.
 */
package ralrolia.magicbox.free;

public enum SaveSettingsType {
    crossSettings,
    layout,
    dosboxConfig,
    loopers,
    mapper,
    all,
}

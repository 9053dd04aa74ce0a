/*
 * Gives the shared core, via reflection, the public fields of this app's generated R.drawable
 * class, one for each drawable resource id.
 */
package ralrolia.magicbox.free;

import java.lang.reflect.Field;

import fentenix.core.ClientProject;

class ProjectSpecificData extends ClientProject {
    @Override
    public Field[] getDrawableFields() {
        return R.drawable.class.getFields();
    }
}

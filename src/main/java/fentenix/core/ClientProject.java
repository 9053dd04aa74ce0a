/*
 * Abstract source of drawable fields, returned as reflection Field objects.
 */
package fentenix.core;

import java.lang.reflect.Field;

public abstract class ClientProject{

    public abstract Field[] getDrawableFields();

}

/*
 * Marker interface with no methods, implemented by BitmapCache for its key type.
 */
package unique.packagename.util;

public interface Keyed<T> {

}

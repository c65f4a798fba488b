/*
 * Empty interface with no methods.
 */
package unique.packagename;

public interface Marker2 {
}

/*
 * Empty interface; FeatureRegistry keeps a Token field that it sets to null.
 */
package unique.packagename.features.token;

public interface Token {
}

/*
 * Declares a subclass of PlainActivity that adds and overrides nothing.
 */
package unique.packagename;

public class EmptyActivity extends PlainActivity {
}

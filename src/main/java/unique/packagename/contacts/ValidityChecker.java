/*
 * Lets a retriever ask whether its target is still valid before it applies an avatar.
 */
package unique.packagename.contacts;

public interface ValidityChecker {

	boolean isValid();
}

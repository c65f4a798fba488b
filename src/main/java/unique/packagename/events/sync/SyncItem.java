/*
 * Package-visible holder for an item's id, revision number and name.
 */
package unique.packagename.events.sync;

public final class SyncItem {
    int id;
    int revision;
    String name;

    public SyncItem(int id, int revision, String name) {
        this.id = id;
        this.revision = revision;
        this.name = name;
    }
}

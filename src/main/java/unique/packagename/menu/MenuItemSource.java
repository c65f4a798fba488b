/*
 * Supplies an ordered list of MoreMenuItem entries, as MenuItemList does.
 */
package unique.packagename.menu;

import java.util.List;

public interface MenuItemSource {
	List<MoreMenuItem> getItems();
}

/*
 * Fixed list of more-menu entries built once in the constructor. Two EmptyMenuItem spacers split
 * it into three groups: dialpad; calls, messaging and contacts; then profile, account, purchase,
 * find friends, settings and help.
 */
package unique.packagename.menu;

import java.util.ArrayList;
import java.util.List;

public final class MenuItemList implements MenuItemSource {
	@Override
	public final List<MoreMenuItem> getItems() {
		// Returns the internal list itself rather than a copy, so any change a caller makes is
		// seen by every later caller.
		return items;
	}

	private List<MoreMenuItem> items;

	public MenuItemList() {
		List<MoreMenuItem> itemList = new ArrayList<>();
		itemList.add(new DialpadMenuItem());
		itemList.add(new EmptyMenuItem());
		itemList.add(new CallsMenuItem());
		itemList.add(new MessagingMenuItem());
		itemList.add(new ContactsMenuItem());
		itemList.add(new EmptyMenuItem());
		itemList.add(new ProfileMenuItem());
		itemList.add(new AccountMenuItem());
		itemList.add(new InAppPurchaseMenuItem());
		itemList.add(new FindFriendsMenuItem());
		itemList.add(new SettingsMenuItem());
		itemList.add(new HelpMenuItem());

		items = itemList;
	}
}

/*
 * Shows a four-column grid of wallpaper file URIs, one per name in the app's "wallpaper" asset
 * folder, each mapped to a file of that name in hidden storage. The fragment is also the
 * action-mode callback: it builds forward and delete items from the adapter's selection count. The
 * message view stays visible when the asset list is empty or cannot be read.
 */
package unique.packagename.features.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unique.packagename.BaseFragment;
import unique.packagename.util.StorageUtils;

public final class WallpaperFragment extends BaseFragment implements ActionMode.Callback {

	private WallpaperAdapter adapter;

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.wallpaper_gallery_fragment, null);
		RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.gallery_recycler);
		// Four columns, which matches GridSpacingDecoration's position % 4 rule for the last
		// column.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity()));
		TextView errorMessage = (TextView) inflate.findViewById(R.id.gallery_message);
		ArrayList<String> photoGaller = loadWallpaperUris();
		// With no names, no adapter is set and the message stays shown.
		if (!photoGaller.isEmpty()) {
			adapter = new WallpaperAdapter(this, photoGaller);
			recyclerView.setAdapter(adapter);
			errorMessage.setVisibility(View.GONE);
		}
		return inflate;
	}

	private ArrayList<String> loadWallpaperUris() {
		ArrayList<String> uris = new ArrayList<>();
		try {
			String[] list = getContext().getAssets().list("wallpaper");
			if (list != null) {
				for (String fileName : list) {
					// Each name is appended directly to the hidden path, so "a.jpg" gives
					// getHiddenPath("wallpaper") + "a.jpg" as a file: URI string.
					uris.add(Uri.fromFile(new File(StorageUtils.getHiddenPath("wallpaper") + fileName)).toString());
				}
			}
		} catch (IOException e) {
			// On a read failure the list collected so far, possibly empty, is returned.
			Logger.logWarning("StorageUtils", e);
		}
		return uris;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int selectedCount = adapter.getSelectedCount();
		Logger.logCall();
		// The menu is rebuilt on every prepare and the method returns true only when something is
		// selected; id 1 is forward, id 0 delete, and order 0 puts delete first.
		menu.clear();
		if (selectedCount > 0) {
			//@formatter:off
			String title = "";
			// Titles are empty, so only the icons show.
			menu.add(0, 1, 1, title);
			setMenuItemIcon(menu, 1, R.drawable.ic_forward);
			mode.setTitle(getString(R.string.gallery_selected, String.valueOf(selectedCount)));
			menu.add(0, 0, 0, title);
			setMenuItemIcon(menu, 0, R.drawable.ic_delete_w);
			return true;
			//@formatter:on
		}
		return false;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// Selected items are iterated but not acted upon.
				for (Object selected : adapter.getSelectedUris()) {}
				break;
		}
		// Any item click ends the action mode.
		mode.finish();
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {}

	/**
	 * The item with itemId must already be in the menu; it is set to always show as an icon.
	 */
	private static MenuItem setMenuItemIcon(Menu menu, int itemId, @DrawableRes int drawableId) {
		MenuItem messageButton = menu.findItem(itemId);
		messageButton.setIcon(drawableId);
		messageButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return messageButton;
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.policy_media_links_docs);
	}
}

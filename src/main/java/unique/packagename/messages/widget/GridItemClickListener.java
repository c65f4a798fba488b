package unique.packagename.messages.widget;

import android.view.View;
import android.widget.AdapterView;

import unique.packagename.messages.Emoticon;

/**
 *  Proxies child adapter item clicks to the listener of the parent adapter
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
	final EmotIconsPagerAdapter owner;
	
	GridItemClickListener(EmotIconsPagerAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the clicked page's own adapter, which maps the page-relative
		// position to the shared array.
		Emoticon item = (Emoticon)parent.getAdapter().getItem(position);
		
		// Clicks are ignored while no listener is set, such as after the picker is detached.
		if(owner.listener != null)
			owner.listener.onEmotPicked(item);
	}	
}

/*
 * A LinearLayout fed by an Adapter through an AdapterDataObserver. setAdapter moves the observer
 * from the old adapter to the new one and fires onChanged at once, so the layout reflects the new
 * data without waiting for a change notice.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {

	Adapter adapter;
	AdapterDataObserver adapterObserver = new AdapterDataObserver(this, this);  

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter){
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(adapterObserver);
		}

		this.adapter = adapter;
		// The new adapter must not be null; the old observer is already unregistered by this
		// point.
		adapter.registerDataSetObserver(adapterObserver);

		// Fires immediately so the views match the new adapter at once.
		adapterObserver.onChanged();
	}

	public Adapter getAdapter(){
		return this.adapter;
	}
}

/*
 * RelativeLayout that acts as a single Checkable and mirrors its state onto every Checkable
 * descendant found when inflation finishes. setChecked and toggle only take effect while
 * enabledToCheck is true.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;
	private boolean enabledToCheck;
	private CheckedChangeListener listener;
	/**
	 * Filled only in onFinishInflate, so children added afterwards are not followed.
	 */
	private List<Checkable> checkables;

	/**
	 * The int argument is ignored. onFinishInflate runs only for inflated layouts, so a view built
	 * with this constructor has an empty checkables list.
	 */
	public CheckableRelativeLayout(Context context, int i) {
		super(context);
		init();
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (enabledToCheck) {
			this.checked = checked;
			for (Checkable checkable : checkables) {
				checkable.setChecked(checked);
			}
		}
	}

	@Override
	public void toggle() {
		if (enabledToCheck) {
			// Each child is flipped on its own, so a child that was out of step stays out of step,
			// whereas setChecked forces every child to the same value.
			checked = !checked;
			for (Checkable checkable : checkables) {
				checkable.toggle();
			}
		}
	}

	public void setEnabledToCheck(boolean enabled) {
		this.enabledToCheck = enabled;
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childrenCount = getChildCount();
		for (int i = 0; i < childrenCount; i++) {
			View child = getChildAt(i);
			collectCheckables(child);
		}
	}

	/**
	 * Searches depth-first. A Checkable that is also a ViewGroup is added and its own children are
	 * searched too, so nested checkables are reached.
	 */
	private void collectCheckables(View v) {
		if (v instanceof Checkable) {
			checkables.add(((Checkable) v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int childrenCount = vg.getChildCount();
			for (int i = 0; i < childrenCount; i++) {
				collectCheckables(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Checking starts out enabled, with the layout unchecked.
	 */
	private void init() {
		enabledToCheck = true;
		checked = false;
		checkables = new ArrayList<Checkable>(5);
	}

}

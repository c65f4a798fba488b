/*
 * Edits the title of one selected map marker through a text field and a delete button.
 * showTitleFor binds a marker and loads its title into the field, and every text change is written
 * straight to that marker's title. Delete removes the marker from the map, hides this fragment
 * with a fade when the host is MapActivity, and asks the activity to drop the marker. Showing the
 * fragment raises the soft keyboard, and hiding it dismisses the keyboard.
 */
package unique.packagename.features.geolocation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import betlic.fortis.yungo.R;

import com.google.android.gms.maps.model.Marker;

import unique.packagename.util.StringUtils;

public class EditMarkerTitleFragment extends Fragment {
	private EditText editText;
	private ImageButton deleteButton;
	Marker marker;
	Fragment ownerFragment;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Kept so the anonymous click listener can name this fragment when hiding it.
		ownerFragment = this;
		final View view = inflater.inflate(R.layout.map_edittitle_fragment, container, false);

		editText = (EditText) view.findViewById(R.id.map_edittitle_edit);
		deleteButton = (ImageButton) view.findViewById(R.id.map_edittitle_delete);

		final Activity activity = getActivity();
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (marker != null) {
					marker.remove();
					// The labelled block lets a host that is not a MapActivity skip the
					// transaction and the activity callback while still clearing marker below; the
					// marker has already been taken off the map by then.
					onRemoveMarker:
					{
						if (!(activity instanceof MapActivity)) {
							break onRemoveMarker;
						}
						MapActivity mapActivity = (MapActivity) activity;
						Fragment fragment = ownerFragment;
						FragmentTransaction ft = mapActivity.fragmentManager.beginTransaction();
						ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
						// Hide is only added when the fragment is visible, but the transaction is
						// committed in both cases.
						if (!fragment.isHidden()) {
							ft.hide(fragment);
						}
						ft.commit();
						mapActivity.removeSelectedMarker(marker);
					}
					marker = null;
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (marker != null) {
					marker.setTitle(s.toString());
					// Hiding and re-showing the info window forces it to redraw with the new
					// title.
					if (marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
						marker.showInfoWindow();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	public final void showTitleFor(Marker marker) {
		this.marker = marker;
		String title = "";
		// With a null marker the field keeps its old text, and later edits change nothing because
		// the watcher checks marker.
		if (marker != null) {
			if (!StringUtils.isEmpty(marker.getTitle())) {
				title = marker.getTitle();
			}
			// setText("") fires the watcher and briefly sets the marker's title to ""; the append
			// then restores the title and leaves the cursor after it.
			editText.setText("");
			editText.append(title);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showKeyboard();
		} else {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public final void showKeyboard() {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the hidden branch
		// of onHiddenChanged does.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}

/*
 * Drives the message search bar shown in an action mode. The custom view's text field feeds the
 * owner fragment's highlight label and adapter, and its previous and next buttons, along with
 * matching menu items, go through handleNavigationClick to the owner's search methods.
 * onCreateActionMode must run before the other callbacks, because it is the only place searchField
 * is assigned. Ending the mode clears the highlight and hides the keyboard.
 */
package unique.packagename.messages;

import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import betlic.fortis.yungo.R;

import unique.packagename.PlainActivity;
import unique.packagename.input.KeyboardUtils;

final class SearchActionModeCallback implements ActionMode.Callback {
    public EditText searchField;
    final BaseMessagesFragment owner;

    SearchActionModeCallback(BaseMessagesFragment owner) {
        this.owner = owner;
    }
    
    	@Override
    	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
        View v = inflater.inflate(R.layout.messages_search_cab_layout, null);
        mode.setCustomView(v);
        searchField = (EditText) v.findViewById(R.id.menu_search_item);
        searchField.addTextChangedListener(new TextWatcher() {
          	@Override
          	public final void afterTextChanged(Editable s) {
            	// the query changed: forget the last search position
            	owner.lastSearchTimestamp = -1;
            	// Every text change updates the label and redraws the list at once, with no delay
            	// between keystrokes.
            	owner.searchHighlight.label = s.toString();
            	owner.messageAdapter.notifyDataSetChanged();
          	}
          
          	@Override
          	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
          	}
          
          	@Override
          	public final void onTextChanged(CharSequence s, int start, int before, int count) {
          	}
        });
    
        // Both buttons pass their own view id, which matches the menu ids handled in
        // handleNavigationClick.
        v.findViewById(R.id.menu_search_prev).setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
              handleNavigationClick(v.getId());
          }
        });
    
        v.findViewById(R.id.menu_search_next).setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
              handleNavigationClick(v.getId());
          }
        });
        return true;
    	}



    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
        searchField.requestFocus();
        final EditText searchField = this.searchField;
        final Handler handler = new Handler();
        // The keyboard is shown by a runnable posted to a Handler on this thread 200 ms later, not
        // at once.
        handler.postDelayed(new KeyboardUtils.ShowKeyboardRunnable(searchField), 200);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return handleNavigationClick(item.getItemId());
    }

  protected final boolean handleNavigationClick(int id) {
    boolean handled = true;
    switch (id) {
      // The prev control calls searchDown and the next control calls searchUp.
      case R.id.menu_search_prev:
        owner.searchDown();
        break;
      case R.id.menu_search_next:
        owner.searchUp();
        break;
      default:
        // Other ids return false, so they are reported as not handled.
        handled = false;
        break;
    }
    return handled;
  }

  	@Override
  	public final void onDestroyActionMode(ActionMode mode) {
        searchField.clearFocus();
    
        PlainActivity.hideKeyboard(owner.getActivity());
        // A null label followed by a refresh lets the adapter redraw without a search term.
        owner.searchHighlight.label = null;
        owner.messageAdapter.notifyDataSetChanged();
  	}
}

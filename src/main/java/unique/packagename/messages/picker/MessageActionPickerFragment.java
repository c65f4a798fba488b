/*
 * Shows the attachment action grid. It inflates a layout, gives its list a three-column vertical
 * grid, fills it from the item list in the fragment arguments, and routes taps to the listener.
 * The listener must be set before onCreateView runs, because it is copied into the adapter at that
 * point and later changes never reach it. A tap on the background view calls onDismiss.
 */
package unique.packagename.messages.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

public final class MessageActionPickerFragment extends Fragment {

    public MessageActionPickerListener listener;

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saved) {
        View base = inflater.inflate(R.layout.message_action_picker_fragment, container, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView adapterView = (RecyclerView)base.findViewById(R.id.list);
        adapterView.setLayoutManager(gridLayoutManager);
        adapterView.setHasFixedSize(false);

        // Needs arguments holding a list under this key; with no arguments or no list, the size
        // call below fails.
        ArrayList<MessageActionPickerItem> itemList = getArguments().getParcelableArrayList("EXTRA_MENU_LIST");
        // pad with empty items so the last grid row is full
        int sizeDif = itemList.size() % 3;
        // Worked example: 7 items give 7 % 3 = 1, so 3 - 1 = 2 EMPTY items are added for 9 cells.
        // 6 items give 0, so nothing is added.
        if (sizeDif > 0) sizeDif = 3 - sizeDif;
        for (int i = 0; i < sizeDif; i++)
            itemList.add(new MessageActionPickerItem(MessageActionPickerTypes.EMPTY));

        MessageActionPickerAdapter mAdapter = new MessageActionPickerAdapter(itemList);
        // Copied once here; the adapter keeps this reference even if the fragment's field changes
        // later.
        mAdapter.listener = listener;
        adapterView.setAdapter(mAdapter);

        base.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDismiss();
            }
        });

        return base;
    }
}

package unique.packagename.features.did;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the user's DID numbers for the number picker. No request for a DID list is named anywhere
 * in the app, so the loader reports an empty list and the picker offers the default and profile
 * numbers.
 */
public class DidLoader {
    private final Context context;
    private final DidListener listener;

    public DidLoader(Context context, DidListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        listener.onStart();
        listener.onDidsLoaded(new ArrayList<DidEntry>());
        listener.onFinished();
    }
}

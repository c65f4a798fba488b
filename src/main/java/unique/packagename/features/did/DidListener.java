package unique.packagename.features.did;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Reports the stages and results of a DidLoader.
 */
public interface DidListener {

    void onCountriesLoaded(TreeMap<String, DidInfo[]> map);

    void onItemsLoaded(ArrayList<DidItem> result);

    void onDidsLoaded(ArrayList<DidEntry> dids);

    void onDidEntry(DidEntry did);

    void onShowProgress();

    void onStart();

    void onStop();

    void onError();

    void onCancel();

    void onFinished();
}

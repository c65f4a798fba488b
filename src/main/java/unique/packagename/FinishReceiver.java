package unique.packagename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the registrar's activity when logout broadcasts "unique.packagename.FINISH".
 */
final class FinishReceiver extends BroadcastReceiver {
    private final FinishReceiverRegistrar registrar;

    FinishReceiver(FinishReceiverRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (registrar.activity != null) {
            registrar.activity.finish();
        }
    }
}

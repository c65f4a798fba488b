package unique.packagename.dialog.fab;

import android.view.View;

final class FabItem {
    final FabMenu owner;
    View primaryView;  // main view that should be slide-out/slide-in
    View secondaryView;  // optional (extra view that should be slide-out/slide-in with main view - for example text label)
    View clickTarget;  // view that should be clickable
    /**
     * Distance to the main FAB center, set by PreDrawListener and used by the slide animations.
     */
    float offset;
    FabItem(FabMenu owner) {
        this.owner = owner;
    }

}

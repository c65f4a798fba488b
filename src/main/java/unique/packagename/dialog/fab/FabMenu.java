package unique.packagename.dialog.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FAB menu that appears on clicking main FAB.
 * There are provided two animations: changing FAB's icon and sliding/fading new menu items.
 * For fade/slide effect it's necessary to add {@link PreDrawListener} on {@link #fabContainer}'s tree observer {after adding all items}.
 */
public final class FabMenu {

    /**
     * Flipped by FabClickListener on each click. The menu starts collapsed.
     */
    public boolean expanded = false;
    /**
     * Played on the main FAB at each click, dimming it from full to 80% opacity.
     */
    AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    // all items that needs to be added to expand fab
    List<FabItem> items = new ArrayList<>();
    // colors of main fab
    int idleTint = R.color.yungo_purple;
    /**
     * Both states use the same color resource, so only the icon changes visibly.
     */
    int activeTint = R.color.yungo_purple;
    // icons of main fab
    int idleIcon = R.drawable.ic_list_add;
    int activeIcon = R.drawable.icon_x;
    public View parentView;  // parent of all fabs that are part of this menu
    LinearLayout fabLayout;  // actual layout with all fab that has to appear on the same position as main fab when user click it
    public ViewGroup fabContainer;  // layout that is parent of all fabs
    private View.OnClickListener clickListener;
    /**
     * Not set by the constructor. It must be assigned before addItem or any click, since both
     * start the icon animation on it.
     */
    public FloatingActionButton mainFab;

    /**
     * @param parentView   parent of all fabs - must contains childs with following ids: fab_container (RelativeLayout), messages_new_fab_layout (LinearLayout).
     * @param clickListener Listener for all secondary fabs.
     */
    public FabMenu(View parentView, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.parentView = parentView;
        this.clickAnimation.setDuration(parentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
        this.fabLayout = (LinearLayout) parentView.findViewById(R.id.messages_new_fab_layout);
        this.fabContainer = (ViewGroup) parentView.findViewById(R.id.fab_container);
        // Fails at construction when fab_container is absent instead of at the first layout pass.
        if (fabContainer == null) {
            throw new RuntimeException("Fabs must be placed inside Relativelayout fab_container");
        }
    }

    /**
     * Takes the main FAB by its id; its clicks expand and collapse the menu.
     */
    public final void initMainFab(int mainFabId) {
        mainFab = (FloatingActionButton) parentView.findViewById(mainFabId);
        mainFab.setImageResource(idleIcon);
        mainFab.setOnClickListener(new FabClickListener(this));
    }

    /**
     * Called after all items are added: their offsets are measured before the first draw.
     */
    public final void initLayout() {
        fabContainer.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /**
     * Creates ObjectAnimator animates fab's Y position to make it look as sliding on hidden
     *
     * @param elementView        target view
     * @param currentOffsetFromY offset from start Y position to actual element position
     * @return ObjectAnimator
     */
    final Animator slideOut(View elementView, float currentOffsetFromY) {
        // All slide and fade animators use the platform medium duration so every item moves in
        // step.
        return ObjectAnimator.ofFloat(elementView, "translationY", 0, currentOffsetFromY)
                .setDuration(this.parentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Creates ObjectAnimator animates fab's Y position to make it look as sliding on visible
     *
     * @param elementView        target view
     * @param currentOffsetFromY offset from start Y position to actual element position
     * @return ObjectAnimator
     */
    final Animator slideIn(View elementView, float currentOffsetFromY) {
        return ObjectAnimator.ofFloat(elementView, "translationY", currentOffsetFromY, 0)
                .setDuration(this.parentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Creates ObjectAnimator changes alpha to make item view fade out
     *
     * @param elementView target view
     * @return ObjectAnimator
     */
    final Animator fadeOut(View elementView) {
        // Alpha runs to -0.1, not 0, so it crosses 0 before the end, at 1/1.1 ≈ 91% of the
        // animated value.
        return ObjectAnimator.ofFloat(elementView, "alpha", 1f, -0.1f)
                .setDuration(this.parentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Creates ObjectAnimator changes alpha to make item view fade in
     *
     * @param elementView target view
     * @return ObjectAnimator
     */
    final Animator fadeIn(View elementView) {
        // Starts below 0 to mirror fadeOut, so the view stays invisible during the early part of
        // the fade-in.
        return ObjectAnimator.ofFloat(elementView, "alpha", -0.1f, 1f)
                .setDuration(this.parentView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Animates main FAB icon.
     */
    final void startIconAnimation() {
        // Only drawables implementing Animatable play. A static icon is left as it is.
        Drawable imageDrawable = mainFab.getDrawable();
        if (imageDrawable instanceof Animatable) {
            ((Animatable) imageDrawable).start();
        }
    }

    /**
     * Adds new item into menu.
     *
     * @param primaryView    view that should be hidden/shown
     * @param secondaryView  view that should be hidden/shown together with primaryView (for example text label)
     * @param clickTargetView view that should be clickable
     */
    public final void addItem(int primaryView, int secondaryView, int clickTargetView) {
        // Ids are looked up under parentView. An id that is not found there gives a null view.
        final View primary = parentView.findViewById(primaryView);
        final FabItem item = new FabItem(this);
        item.primaryView = primary;
        item.clickTarget = parentView.findViewById(clickTargetView);
        // secondaryView stays null when the id is 0 or less.
        if (secondaryView > 0) {
            item.secondaryView = parentView.findViewById(secondaryView);
        }
        // Each new item starts hidden to match the collapsed state. It fades out at once, and its
        // click target goes GONE when that fade ends.
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> list = new ArrayList<>();
        list.add(fadeOut(item.primaryView));
        list.add(fadeOut(item.secondaryView));
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public final void onAnimationStart(Animator animation) {

            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                item.clickTarget.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {

            }

            @Override
            public final void onAnimationRepeat(Animator animation) {

            }

        });
        animatorSet.playTogether(list);
        animatorSet.start();
        startIconAnimation();

        // offset is still 0 here. PreDrawListener fills it in after layout.
        items.add(item);

        // Every item shares the constructor's listener, which must tell items apart by the clicked
        // view.
        item.clickTarget.setOnClickListener(clickListener);
    }

}

/*
 * Base for the badge dialogs. It inflates a shared layout with avatar, name, video section and an
 * action bar, and exposes those views to subclasses. Subclasses call super.onCreateView first,
 * then fill the views. onViewCreated then calls the subclass's createActions and turns each
 * returned DialogAction into an equally weighted image button.
 */
package unique.packagename.contacts.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.List;

import unique.packagename.util.imageloader.AppImageLoader;

public abstract class DetailsDialogFragment extends DialogFragment {
    protected ImageView avatarView;
    protected TextView nameView;
    protected LinearLayout actionsContainer;

    protected ImageView videoView;
    protected ImageView videoIndicator;

    protected RelativeLayout videoSection;

    /**
     * Shared with subclasses: true while a background video fetch runs, and cleared on the UI
     * thread when it ends.
     */
    protected boolean downloadingVideo = false;
    public Animation videoIndicatorAnimation;

    protected AppImageLoader imageLoader = AppImageLoader.getInstance();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.details_dialog, container, false);

        avatarView = (ImageView) v.findViewById(R.id.details_dialog_avatar);
        videoView = (ImageView) v.findViewById(R.id.details_dialog_video);
        videoIndicator = (ImageView) v.findViewById(R.id.details_dialog_video_indicator);

        videoSection = (RelativeLayout) v.findViewById(R.id.details_dialog_video_section);
        nameView = (TextView) v.findViewById(R.id.details_dialog_name);
        actionsContainer = (LinearLayout) v.findViewById(R.id.details_dialog_actions);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the subclass's onCreateView, so fields it set up, such as the URI or thread,
        // are available to createActions.
        List<DialogAction> actions = createActions();

        // A single params object with weight 1 is reused for every button, so the buttons split
        // the bar's width equally.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        for (DialogAction action : actions) {
            ImageView button = new ImageView(getActivity());
            button.setImageResource(action.iconRes);
            button.setOnClickListener(action.clickListener);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setLayoutParams(buttonParam);

            actionsContainer.addView(button);
        }
    }

    /**
     * Must return a non-null list; an empty list leaves the action bar empty.
     */
    protected abstract List<DialogAction> createActions();
}

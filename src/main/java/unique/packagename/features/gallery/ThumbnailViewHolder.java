/*
 * Holds the views of one grid thumbnail cell together with its bound item. The views are looked up
 * once by id, so binding doesn't search the layout again. SelectableAdapter sizes image and
 * checkSelection and toggles the visibility of checkSelection.
 */
package unique.packagename.features.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    /**
     * Typed as Object so any adapter's item type fits; SelectableAdapter casts it back when
     * binding and picking.
     */
    public Object item;
    public View itemView;
    public TextView infoLabel;
    public ImageView infoIcon;
    public LinearLayout checkSelection;
    public LinearLayout infoSection;
    public ImageView icon;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        image = (ImageView) itemView.findViewById(R.id.image);

        infoSection = (LinearLayout) itemView.findViewById(R.id.gallery_info_section);
        infoLabel = (TextView) itemView.findViewById(R.id.gallery_info_label);
        infoIcon = (ImageView) itemView.findViewById(R.id.gallery_info_icon_small);
        icon = (ImageView) itemView.findViewById(R.id.gallery_icon);
        checkSelection = (LinearLayout) itemView.findViewById(R.id.gallery_check_selection);
    }
}

/*
 * Preference category header that draws its title in the app's sky blue color. It keeps the normal
 * category behavior and only changes the title's color each time the view is bound.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public class CustomNotificationPreferenceCategory extends PreferenceCategory{
    
    public CustomNotificationPreferenceCategory(Context context) {
        super(context);
    }
    
    public CustomNotificationPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNotificationPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public View getView(View convertView, ViewGroup parent) {
        return super.getView(convertView, parent);
    }

    @Override
    protected void onBindView(View view) {
        // The base binding must run first so the title view already holds its text before it gets
        // recolored.
        super.onBindView(view);
        
        // Expects the bound layout to contain a TextView with the platform title id.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        shouldDisableDependents();
        
        // The color is set again on every bind, so a recycled view also gets the custom color.
        titleView.setTextColor(view.getResources().getColor(R.color.yungo_sky_blue));
    }

}

/*
 * Spinner adapter over the countries_list strings. Each item carries a dial code in "(+...)" and
 * an ISO code in "[...]", read by regex helpers, and a flag is loaded from the asset
 * "flags/<iso>.png". The list is fixed once loadCountries runs in the constructor, so observer
 * registration does nothing. getView delegates to getClosedView, which subclasses override to
 * change the collapsed look.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountrySpinnerAdapter implements SpinnerAdapter {

    /**
     * The leading ".+" is greedy, so group 1 is the contents of the last bracket pair in the item.
     */
    private static final Pattern bracketedIsoPattern = Pattern.compile(".+\\[(.+)\\]");
    private static final Pattern dialPrefixPattern = Pattern.compile(".+\\(\\+(.+)\\)");
    public Context context;

    public String[] countries;

    public CountrySpinnerAdapter(Context context) {
        this.context = context;
        loadCountries(context);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned.
     */
    protected void loadCountries(Context context) {
        try {
            countries = context.getResources().getStringArray(R.array.countries_list);
        } catch (Resources.NotFoundException e) {
            new StringBuilder("RegistrationActivity error loading country spiner entries: ").append(e);
            Logger.warn();
            // An empty array makes getCount 0 and isEmpty true.
            countries = new String[0];
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return countries.length;
    }

    @Override
    public Object getItem(int position) {
        return countries[position];
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, and hasStableIds reports false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getClosedView(position, convertView);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.registration_spinner_item, null);
        }
        String country = (String) getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.label);
        textView.setText(country);
        setFlag(convertView, country);
        return convertView;
    }

    /**
     * The base collapsed view shows only the flag.
     */
    protected View getClosedView(int position, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.registration_spinner_item_closed, null);
        }
        setFlag(convertView, (String) getItem(position));
        return convertView;
    }

    /**
     * For "Poland (+48) [PL]" this returns "pl"; with no bracketed part, or on any exception
     * (logged), it returns null.
     */
    protected static String parseIso(String country) {
        try {
            Matcher isoMatcher = bracketedIsoPattern.matcher(country);
            if (isoMatcher.find()) {
                return isoMatcher.group(1).toLowerCase();
            }
        } catch (Exception e) {
            new StringBuilder("RegistrationActivity error parsing country prefix: ").append(e);
            Logger.warn();
        }
        return null;
    }

    /**
     * For the same item this returns "48", the text between the last "(+" and the ")" that follows
     * it.
     */
    public static String parseDialCode(String country) {
        try {
            Matcher prefixMatcher = dialPrefixPattern.matcher(country);
            if (prefixMatcher.find()) {
                return prefixMatcher.group(1).toLowerCase();
            }
        } catch (Exception e) {
            new StringBuilder("RegistrationActivity error parsing country prefix: ").append(e);
            Logger.warn();
        }
        return null;
    }

    public final String getDialCodeAt(int idx) {
        String country = (String) getItem(idx);
        return parseDialCode(country);
    }

    public final String getIsoAt(int idx) {
        String country = (String) getItem(idx);
        return parseIso(country);
    }

    /**
     * An item with no ISO, or any failure loading the asset, clears the image. The clearing
     * matters because convertView is reused, and a reused row would otherwise keep the previous
     * flag.
     */
    public final void setFlag(View convertView, String country) {
        boolean flagSet = false;
        String prefix = parseIso(country);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.flag);
        if (prefix != null) {
            try {
                String fileName = String.format("flags/%s.png", prefix);
                Bitmap bitmap = loadFlagBitmap(fileName);
                imageView.setImageBitmap(bitmap);
                flagSet = true;
            } catch (Throwable e) {
                String.format("RegistrationActivity error loading flag for prefix:%s e:%s", prefix, e);
                Logger.warn();
            }
        }
        if (!flagSet) {
            imageView.setImageBitmap(null);
        }
    }

    private Bitmap loadFlagBitmap(String fileName) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            // If decoding fails, decodeStream returns null, and the caller then shows no flag.
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) {
                try {
                    // Close errors are ignored so that they cannot hide the decoded bitmap or the
                    // open error.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * null is returned unchanged; otherwise the text before " (" is returned.
     */
    public static String getCountryName(String country) {
        if (country != null) {
            country = country.substring(0, country.indexOf(" ("));
        }
        return country;
    }

    /**
     * Same matching as the fragment's version but reads the array directly: the upper-cased ISO in
     * brackets, or 0 on empty input or no match.
     */
    public final int findCountryPosition(String iso) {
        if (!iso.equals("")) {
            for (int i = 0; i < countries.length; i++) {
                String item = countries[i];
                if (item.contains("[" + iso.toUpperCase() + "]")) {
                    return i;
                }
            }
        }
        return 0;
    }

}

/*
 * Copies checkbox changes into the bound Codec. While codec is null, changes are ignored, which is
 * what the adapter relies on during rebinding.
 */
package unique.packagename.codec;

import android.widget.CompoundButton;

final class CodecCheckListener implements CompoundButton.OnCheckedChangeListener {

    Codec codec;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (codec != null) {
            codec.setEnable(isChecked);
        }
    }

}

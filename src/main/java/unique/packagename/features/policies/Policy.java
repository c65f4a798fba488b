/*
 * Holds the notification and chat settings stored for one (identify, type) pair: ringtones,
 * vibration, popup style, light colour, whether to save incoming media, a mute deadline and a
 * background image. PolicyDao builds instances, fills them from a row when one exists and writes
 * them back, while save() chooses between insert and update through the wasWritten flag. The mute
 * state is cleared lazily: isMuted() and shouldShowNotifications() compare muteDate with the
 * current time and reset it once it has passed. FetchValues carries the row key between screens as
 * Intent or Bundle extras.
 */
package unique.packagename.features.policies;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvatra.log.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.imageloader.AppImageLoader;

public final class Policy {
    /**
     * Filled once by the static block below. It is public and mutable, so any code in the process
     * can change it.
     */
    public static final Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>();

    static {
        typeMap.put(3, 0);
        typeMap.put(2, 0);
        typeMap.put(4, 1);
        typeMap.put(1, 0);
    }

    /**
     * Both default URIs are read once, when the class loads, and stored as strings so they can
     * serve as the initial field values.
     */
    private static final String defaultCallRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
    private static final String defaultMessageRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    /**
     * The only mute periods the two validate methods pass through unchanged.
     */
    private static final int[] validTypes = new int[]{0, 1, 2};

    String identify;
    public int type;
    public boolean enableCustomNotification = false;
    public String messageRingtone = defaultMessageRingtone;
    public VibrationPreference.Type messageVibrateType = VibrationPreference.Type.TYPE_DEFAULT;
    public PopupNotificationPreference.Type messagePopupNotificationType = PopupNotificationPreference.Type.TYPE_NO_POPUP;
    public String messageLightColorHexString = "#ffffff";
    public String callRingtone = defaultCallRingtone;
    public VibrationPreference.Type callVibrateType = VibrationPreference.Type.TYPE_DEFAULT;
    public boolean saveIncomingMedia = false;
    /**
     * -1 means no mute is set, because isMuted only checks the deadline when getTime() is greater
     * than -1.
     */
    public Date muteDate = new Date(-1L); //timestamp
    public int muteDatePeriod = 0;
    private boolean initialized = false;
    public boolean showNotifications = true;
    public String backgroundImage = "";
    /**
     * Set by loadPolicy when a row was found, and by the first save(). While it is false, save()
     * inserts instead of updating.
     */
    public boolean wasWritten = false;

    /**
     * Package-private, so only code in this package creates policies. Every field except the key
     * keeps its default until loadPolicy copies a row in.
     */
    Policy(String identify, int type) {
        this.identify = identify;
        this.type = type;

    }

    /**
     * Only changes memory. It neither touches muteDatePeriod nor persists anything; the caller
     * decides whether to save.
     */
    public final void resetMute() {
        muteDate = new Date(-1L);
        showNotifications = true;
    }

    /**
     * Evicts the image under the old key from both the disk cache and the memory cache, recycling
     * the bitmap first, before the key is replaced. The new value is not persisted until save()
     * runs.
     */
    public final void setBackgroundImage(String image) {
        Logger.debug();
        final File file = AppImageLoader.getInstance().getDiskCache().get(backgroundImage);
        if (file.exists()) {
            file.delete();
        }
        final Bitmap bitmap = AppImageLoader.getInstance().getMemoryCache().get(backgroundImage);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        AppImageLoader.getInstance().getMemoryCache().remove(backgroundImage);
        backgroundImage = image;
    }

    /**
     * Checks only for a non-empty string, so getMessageLightColor can still return null when the
     * text cannot be parsed.
     */
    public final boolean hasMessageLightColor() {
        return !TextUtils.isEmpty(messageLightColorHexString);
    }

    /**
     * Returns null instead of throwing when the text is invalid. For example, "#12345" has five
     * hex digits, so parseColor throws and null is returned.
     */
    public final Integer getMessageLightColor() {
        Integer color = null;
        try {
            color = Color.parseColor(messageLightColorHexString);
        } catch (IllegalArgumentException e) {
            Logger.error("Policy error getMessageLightColor: ", e);
        }
        return color;
    }

    public final boolean shouldShowNotifications() {
        // "Not before" includes the exact deadline. With the default muteDate of -1 the deadline
        // is always in the past, so every call resets the mute and returns true. Unlike isMuted,
        // nothing is saved here.
        if (!Calendar.getInstance().getTime().before(muteDate)) {
            resetMute();
        }
        return showNotifications;
    }

    public final String getBackgroundImage() {
        new StringBuilder("Policy getBackgroundImage: ").append(backgroundImage);
        Logger.debug();
        return backgroundImage;
    }

    /**
     * Creates a new DAO for each call. The first call flips wasWritten before inserting, so every
     * later call updates the row matched by identify and type.
     */
    public final void save() {
        final PolicyDao dao = new PolicyDao();
        if (wasWritten) {
            dao.update(this);
        } else {
            wasWritten = true;
            dao.insert(this);
        }
    }

    /**
     * Maps both null and "" to null instead of an empty Uri.
     */
    public static Uri parseUri(String stringUri) {
        return TextUtils.isEmpty(stringUri) ? null : Uri.parse(stringUri);
    }

    public final boolean isMuted() {
        boolean isMuted = false;
        // Example: with the deadline one hour ahead, this returns true. Once the deadline has
        // passed, the mute is reset to -1, written to the database, and false is returned.
        if (muteDate.getTime() > -1L) {
            isMuted = Calendar.getInstance().getTime().before(muteDate);
            if (!isMuted) {
                resetMute();
                save();
            }
        }
        return isMuted;
    }

    /**
     * Used when reading. A value outside 0..2 becomes 0, so 5 is read as 0.
     */
    static int validateMutePeriod(int muteDatePeriod) {
        int defaultValue = 0;
        for (int i = 0; i < validTypes.length; i++) {
            if (validTypes[i] == muteDatePeriod) {
                defaultValue = validTypes[i];
                break;
            }
        }
        return defaultValue;
    }

    /**
     * Used when writing. The fallback here is 1, so 5 is stored as 1.
     */
    static int validateMutePeriodOrDefault(int muteDatePeriod) {
        int defaultValue = 1;
        for (int i = 0; i < validTypes.length; i++) {
            if (validTypes[i] == muteDatePeriod) {
                defaultValue = validTypes[i];
                break;
            }
        }
        return defaultValue;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Policy{");
        sb.append("mIdentify='").append(identify).append('\'');
        sb.append(", mType=").append(type);
        sb.append(", mEnableCustomNotification=").append(enableCustomNotification);
        sb.append(", mMessageRingtone='").append(messageRingtone).append('\'');
        // Enum fields are printed by ordinal, matching how PolicyDao stores them.
        sb.append(", mMessageVibrateType=").append(messageVibrateType.ordinal());
        sb.append(", mMessagePopupNotificationType=").append(messagePopupNotificationType.ordinal());
        sb.append(", mMessageLightColorHexString=").append(messageLightColorHexString);
        sb.append(", mCallRingtone='").append(callRingtone).append('\'');
        sb.append(", mCallVibrate=").append(callVibrateType.ordinal());
        sb.append(", mSaveIncomingMedia=").append(saveIncomingMedia);
        sb.append(", mMuteDate=").append(muteDate);
        sb.append(", mMuteDatePeriod=").append(muteDatePeriod);
        sb.append(", mShowNotifications=").append(showNotifications);
        sb.append(", mBackgroundImage='").append(backgroundImage).append('\'');
        sb.append(", wasWritten=").append(wasWritten);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The key of one policy row (identify, type), handed to the screens that edit it as the
     * extras "policy_identify" and "policy_type".
     */
    public static final class FetchValues {
        private static final String EXTRA_IDENTIFY = "policy_identify";
        private static final String EXTRA_TYPE = "policy_type";

        public final String identify;
        public final int type;

        public FetchValues(String identify, int type) {
            this.identify = identify;
            this.type = type;
        }

        public static void put(Intent intent, FetchValues values) {
            intent.putExtra(EXTRA_IDENTIFY, values.identify);
            intent.putExtra(EXTRA_TYPE, values.type);
        }

        public static void put(Bundle args, FetchValues values) {
            args.putString(EXTRA_IDENTIFY, values.identify);
            args.putInt(EXTRA_TYPE, values.type);
        }

        public static FetchValues fromIntent(Intent intent) {
            // A missing type extra reads as 0, and a missing identify reads as null.
            return new FetchValues(intent.getStringExtra(EXTRA_IDENTIFY), intent.getIntExtra(EXTRA_TYPE, 0));
        }

        public static FetchValues fromArguments(Bundle args) {
            return new FetchValues(args.getString(EXTRA_IDENTIFY), args.getInt(EXTRA_TYPE, 0));
        }
    }
}

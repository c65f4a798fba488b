/*
 * Lists the contact screen modes and carries a mode inside an intent as its ordinal under the
 * "mode" extra. Each constant's setupStartIntent writes its own ordinal, setMode calls it, and
 * getModeFromIntent reads the ordinal back. If the intent is null or has no extra, the mode is
 * NORMAL. Because ordinals are stored, reordering the constants changes what existing intents
 * decode to.
 */
package unique.packagename.contacts;

import android.content.Intent;

public enum ContactMode {
    NORMAL {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.NORMAL.ordinal());
        }
    },
    PICK_MULTIPLE_VIPPIE_NUMBER {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_MULTIPLE_VIPPIE_NUMBER.ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_SHARE {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_PHONE_NUMBER_FOR_SHARE.ordinal());
        }
    },
    PICK_PHONE_NUMBER {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_PHONE_NUMBER.ordinal());
        }
    },
    PICK_CONTACT_ID {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_CONTACT_ID.ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_TELL {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_PHONE_NUMBER_FOR_TELL.ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_TELL_SMS {
        @Override
        final void setupStartIntent(Intent intent) {
            intent.putExtra("mode", ContactMode.PICK_PHONE_NUMBER_FOR_TELL_SMS.ordinal());
        }
    };

    public static ContactMode getModeFromIntent(Intent intent) {
        ContactMode contactMode = NORMAL;
        if (null != intent) {
            final int modeNumber = intent.getIntExtra("mode", NORMAL.ordinal());
            // With seven constants, only ordinals 0 to 6 are valid; for example, 3 maps to
            // PICK_PHONE_NUMBER. Any other number throws ArrayIndexOutOfBoundsException.
            contactMode = values()[modeNumber];
        }
        return contactMode;
    }

    public static void setMode(ContactMode mode, Intent intent) {
        mode.setupStartIntent(intent);
    }

    abstract void setupStartIntent(Intent intent);

    /**
     * Stores an int under "filter"; nothing in this enum reads it back.
     */
    public static void setTypeFilter(Intent intent, int filter) {
        intent.putExtra("filter", filter);
    }
}

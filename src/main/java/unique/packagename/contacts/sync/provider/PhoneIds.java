/*
 * Per-phone record of ids and display data, where -1 in an id field means not set.
 * ContactsUploadAction reads foreignId to decide whether a phone is uploaded, and ourId to set its
 * mark. toString prints the ids, type and label.
 */
package unique.packagename.contacts.sync.provider;

final class PhoneIds {

    /**
     * Compared with > -1 during upload, so any negative value excludes the phone.
     */
    long foreignId = -1;

    long ourMimeTypedContactId = -1;

    long ourId = -1;

    long ourMimeTypedAudioId = -1;

    long ourMimeTypedAudioOutId = -1;

    long ourMimeTypedVideoId = -1;

    long ourMimeTypedMessageId = -1;

    long ourMimeTypedMessageOutId = -1;

    int phoneType;

    String phoneLabel;

    String phoneNumber;

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("PhoneIds{");
        sb.append("foreignId=").append(foreignId);
        sb.append(", ourId=").append(ourId);
        sb.append(", ourMimeTypedAudioId=").append(ourMimeTypedAudioId);
        sb.append(", ourMimeTypedAudioOutId=").append(ourMimeTypedAudioOutId);
        sb.append(", ourMimeTypedVideoId=").append(ourMimeTypedVideoId);
        sb.append(", ourMimeTypedMessageId=").append(ourMimeTypedMessageId);
        sb.append(", ourMimeTypedMessageOutId=").append(ourMimeTypedMessageOutId);
        sb.append(", phoneType=").append(phoneType);
        sb.append(", phoneLabel='").append(phoneLabel).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

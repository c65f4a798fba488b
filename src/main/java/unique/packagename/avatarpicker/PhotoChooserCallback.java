package unique.packagename.avatarpicker;

// Callback interface to notify when photo selected or deleted
public interface PhotoChooserCallback {
    /**
     * Receives a file path taken from the crop result, not a URI string.
     */
    public void onPhotoChosen(String photoUri);
    public void onPhotoDeleted();
}

package unique.packagename.features.profile;

/**
 * Reports the /scp.ashx password requests of DidOfferProvider; called on the request threads.
 */
public interface DidOfferListener {

    void onLoadingStarted();

    void onLoadingFinished();

    void onPasswordSet();

    void onPasswordStateChanged(boolean hasPassword);

    void onUnknownError();

    void onWrongOldPassword();

    void onPasswordChanged();

    void onCommunicationError();

    void onNewPasswordEqualsOld();
}

package unique.packagename.service.pjsip;

/**
 * Failure of a PJSIP engine call made by SipService.
 */
public class SipServiceException extends Exception {

    public SipServiceException(String message) {
        super(message);
    }
}

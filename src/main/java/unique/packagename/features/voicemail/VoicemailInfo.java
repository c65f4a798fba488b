/*
 * Value holder for voicemail settings, the e-mail address and the mode, which VoicemailManager
 * sends to and parses from the server. Two instances are equal when both fields match, and the
 * instanceof check also makes null unequal.
 */
package unique.packagename.features.voicemail;

public final class VoicemailInfo {

    /** E-mail adress for voicemail. */
    public String email;

    /** Mode of the voicemail. */
    public String mode;

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object o) {
        if (false == o instanceof VoicemailInfo) {
            return false;
        }
        if (o == this) {
            return true;
        }
        VoicemailInfo other = (VoicemailInfo) o;
        return other.mode.equals(this.mode) && other.email.equals(this.email);
    }

    /** {@inheritDoc} */
    @Override
    public final String toString()  {
        return String.format("mode(%s) email(%s)", mode, email);
    }
}

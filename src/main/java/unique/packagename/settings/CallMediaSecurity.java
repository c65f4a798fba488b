package unique.packagename.settings;

/**
 * SRTP use for call media, in the SIP engine's order (0 off, 1 optional, 2 mandatory); the
 * settings hand out the ordinal.
 */
enum CallMediaSecurity {
    SRTP_DISABLED,
    SRTP_OPTIONAL,
    SRTP_MANDATORY
}

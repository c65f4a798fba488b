package unique.packagename.crashreport;

/**
 * Interface for crash report initialization helper.
 */
public interface CrashReporter
{
    /**
     * Starts the crash reporting backend of the implementation.
     */
    void initialize();
}

package unique.packagename.messages.threads;

// Marker for activities that host event threads; list clicks open nothing there.
public interface ThreadHost {}

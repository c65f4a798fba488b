package unique.packagename.messages.model;

/**
 * How ThreadsFragment reacts to a tapped conversation: NORMAL opens it, SINGLE picks one target,
 * MULTIPLE checks several. The ordinal travels in the "pick_mode" argument.
 */
public enum MsgThreadsPickMode {
	NORMAL,
	SINGLE,
	MULTIPLE
}

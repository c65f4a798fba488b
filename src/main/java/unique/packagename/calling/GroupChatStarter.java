package unique.packagename.calling;

/**
 * Work the call screen runs once its call has ended (CallActivity.backgroundTask).
 */
interface GroupChatStarter {
	void launch();
}

/*
 * Updates the remote video layout when video starts: a local start forces the local flag to true
 * and keeps the remote flag, and a remote start does the reverse.
 */
package unique.packagename.calling;

final class VideoLayoutTask implements Runnable {
	final VideoStartListener owner;

	VideoLayoutTask(VideoStartListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.isLocal) {
			this.owner.activity.updateRemoteVideoLayout(true, this.owner.activity.videoRemoteEnabled);
		} else {
			this.owner.activity.updateRemoteVideoLayout(this.owner.activity.videoLocalEnabled, true);
		}
	}
}

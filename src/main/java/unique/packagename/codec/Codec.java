/*
 * Lists the audio and video codecs, each holding a mutable priority and an enabled flag. Because
 * enum constants are shared, every screen that loads, reorders or toggles codecs changes these
 * same instances.
 */
package unique.packagename.codec;

import betlic.fortis.yungo.R;

public enum Codec {

	OPUS(TYPE.AUDIO, R.string.settings_key_OPUS), // audio
	G729(TYPE.AUDIO, R.string.settings_key_G729), // audio
	G722(TYPE.AUDIO, R.string.settings_key_G722), // audio
	PCMU(TYPE.AUDIO, R.string.settings_key_PCMU_8000), // audio
	PCMA(TYPE.AUDIO, R.string.settings_key_PCMA_8000), // audio
	ISAC(TYPE.AUDIO, R.string.settings_key_ISAC), // audio

	VP8(TYPE.VIDEO, R.string.settings_key_VP8), // video
	H264(TYPE.VIDEO, R.string.settings_key_H264_90000); // video

	public enum TYPE {
		AUDIO,
		VIDEO;
	}

	/**
	 * The default priority follows declaration order, counting up from 1: OPUS starts at 1 and
	 * H264 at 8. Values loaded from preferences replace these defaults.
	 */
	private int mPriority = ordinal() + 1;
	private boolean mIsEnable = true;
	private TYPE mType;
	private int mTitleId;

	Codec(TYPE type, int titleId) {
		mType = type;
		mTitleId = titleId;
	}

	public final TYPE getType() {
		return mType;
	}

	public final void setPriority(int priority) {
		mPriority = priority;
	}

	public final int getPriority() {
		return mPriority;
	}

	public final int getTitleId() {
		return mTitleId;
	}

	public final void setEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}

	public final boolean isEnable() {
		return mIsEnable;
	}

	@Override
	public final String toString() {
		return String.format("Codec %s: %s  enable:%b priority:%d",
				mType, name(), mIsEnable, mPriority);
	}
}

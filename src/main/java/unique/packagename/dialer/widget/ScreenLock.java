package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import betlic.fortis.yungo.R;

/**
 * The incoming-call controls: answer, answer with video and end. Each button reports to the
 * ScreenLockListener; the video button shows only while video is enabled.
 */
public class ScreenLock extends LinearLayout implements View.OnClickListener {

	private final Button answerButton;
	private final Button videoButton;
	private final Button endButton;
	private ScreenLockListener listener;

	public ScreenLock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		answerButton = addButton(R.string.screen_lock_answer);
		videoButton = addButton(R.string.screen_lock_video);
		endButton = addButton(R.string.screen_lock_end);
	}

	private Button addButton(int text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setVideoEnabled(boolean enabled) {
		videoButton.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setScreenLockListener(ScreenLockListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (listener == null) {
			return;
		}
		if (view == answerButton) {
			listener.onAnswer();
		} else if (view == videoButton) {
			listener.onAnswerWithVideo();
		} else if (view == endButton) {
			listener.onEndCall();
		}
	}
}

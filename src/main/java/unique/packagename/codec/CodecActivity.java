/*
 * Shows the codecs of one type in a drag-sortable list with enable checkboxes, and saves the order
 * and enabled state when the screen is destroyed. onCreate loads all codecs through CodecStore and
 * keeps those whose type matches the "codecs_type" extra. It passes them to CodecListAdapter
 * inside a CodecSection. Dragging and checking change the shared Codec constants, and onDestroy
 * then writes every constant to the per-profile preferences.
 */
package unique.packagename.codec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unique.packagename.BaseFrameActivity;
import unique.packagename.widget.draglist.DragSortListView;

public class CodecActivity extends BaseFrameActivity {

	static final String SIMPLE_NAME = CodecActivity.class.getSimpleName();
	private CodecStore store;

	@Override
	public final Fragment createFragment() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codecs_list);

		DragSortListView dragList = findListView();
		CodecDragController controller = new CodecDragController(this, dragList);
		controller.dragHandleId = R.id.codec_drag_handle;
		dragList.setFloatViewManager(controller);
		dragList.setOnTouchListener(controller);

		store = new CodecStore();
		final ActivityHolder holder = new ActivityHolder(this);

		// The extra must hold the exact name of a TYPE constant, such as "AUDIO". valueOf throws
		// on a missing or different value.
		final Codec.TYPE type = Codec.TYPE.valueOf(getIntent().getStringExtra("codecs_type"));
		final List<Codec> codecs = holder.activity.store.loadCodecs(holder.activity);
		final List<Codec> filtered = new ArrayList<Codec>(codecs.size());
		for (Codec codec : codecs) {
			if (codec.getType() == type) {
				filtered.add(codec);
			}
		}
		final CodecSection section = new CodecSection(filtered);

		holder.activity.findListView().setAdapter(new CodecListAdapter(holder.activity, section));

		switch (type) {
		case AUDIO:
			setTitle(R.string.settings_key_audio_codecs);
			break;
		case VIDEO:
			setTitle(R.string.settings_key_video_codecs);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// save priority, disabled codecs are stored with a negative priority
		final CodecStore store = this.store;
		// clear() removes every stored key first, so afterwards the file holds exactly one entry
		// per Codec constant of both types. A disabled codec with priority 3 is stored as -3, and
		// loadCodecs reads that back as priority 3, disabled.
		SharedPreferences.Editor editor = getSharedPreferences(CodecStore.getPrefsName(this), MODE_PRIVATE).edit().clear();
		for (Codec codec : Codec.values()) {
			if (codec.isEnable()) {
				editor.putInt(codec.name(), codec.getPriority());
			} else {
				editor.putInt(codec.name(), codec.getPriority() * -1);
			}
		}
		editor.commit();
		// Re-sorts the store's list so it matches the priorities that were just written.
		store.codecs = Arrays.asList(Codec.values());
		Collections.sort(store.codecs, new PriorityComparator());
		super.onDestroy();
	}

	private DragSortListView findListView() {
		return (DragSortListView) findViewById(android.R.id.list);
	}
}

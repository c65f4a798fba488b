/*
 * Renders audio-attachment rows and drives their playback through one AudioPlayer. That player is
 * the entry context from getEntryContext, and bindView casts its Releasable to it. bindView shows
 * the stored duration, wires a seek listener and a play/stop click handler, and restores the bar
 * from pausedStates or the live player. startProgressUpdates attaches a PlaybackListener to the
 * player so ticks refresh the row on the UI thread. A tap on a file not yet on disk records the
 * event in requestedId and marks it dirty; a later bind that finds the file starts playback and
 * resets requestedId.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.io.File;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DurationFormatter;

public final class AudioEntry extends EventEntry {
    /**
     * Builds a listener tied to this row's holder and installs it on the shared player. Any
     * previous listener first gets onStop with the current MediaPlayer so its row can reset its
     * icon. The new listener then replaces it and startProgressTimer is called. Because the player
     * keeps a single listener field, only the most recently attached row receives progress
     * callbacks.
     */
    final void startProgressUpdates(Activity activity, AudioViewHolder holder, AudioPlayer audioPlayer) {
        PlaybackListener listener = new PlaybackListener() {
            @Override
            public final void onProgress(final MediaPlayer mediaPlayer) {
                // The update is dropped when the activity is missing or finishing. Otherwise it is
                // posted with runOnUiThread, because the seek bar and text views must be changed
                // on the UI thread.
                if(activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The row is touched only while isActive reports this holder's current
                            // event id, so a holder since rebound to another event is not updated
                            // with this playback.
                            if(audioPlayer.isActive(holder.eventData.eventId)) {
                                if(mediaPlayer != null) {
                                    boolean isPlaying = mediaPlayer.isPlaying();
                                    int currentPosition = mediaPlayer.getCurrentPosition();
                                    int duration = mediaPlayer.getDuration();
                                    // Percent of the track played: position 30000 of duration
                                    // 120000 gives 25.0. A zero duration gives 0 instead of
                                    // dividing by zero.
                                    float percent = duration != 0?(float)currentPosition / (float)duration * 100.0F:0.0F;
                                    // The bar and time only move forward here. With the bar at 40
                                    // and percent 25 nothing changes, so polling does not pull
                                    // back a bar the user set further ahead.
                                    if(holder.seekBar.getProgress() <= percent) {
                                        holder.seekBar.setProgress((int)percent);
                                        holder.titleText.setText(DurationFormatter.formatDuration(currentPosition));
                                    }

                                    // startProgressTimer is called again only while playing, so
                                    // ticks keep coming during playback and stop once it pauses or
                                    // ends.
                                    if(isPlaying) {
                                        audioPlayer.startProgressTimer();
                                    }
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public final void onStop(MediaPlayer mediaPlayer) {
                // The row losing the listener shows the play icon unless the MediaPlayer is still
                // playing.
                AudioEntry.setPlayIcon(!mediaPlayer.isPlaying(), holder);
            }

            @Override
            public final void onStart(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mediaPlayer) {
                        // On completion the player is rewound to 0, and the row is reset to an
                        // empty bar and the play icon.
                        mediaPlayer.seekTo(0);
                        holder.seekBar.setProgress(0);
                        AudioEntry.setPlayIcon(true, holder);
                    }
                });
            }
        };
        if(audioPlayer.listener != null) {
            audioPlayer.listener.onStop(audioPlayer.player);
        }

        audioPlayer.listener = listener;
        audioPlayer.startProgressTimer();
    }

    /**
     * true shows the play drawable and false the stop drawable. The icon is set as the view's
     * background, not its image.
     */
    static void setPlayIcon(boolean playIcon, AudioViewHolder holder) {
        if(playIcon) {
            holder.iconView.setBackgroundResource(R.drawable.ic_play_grey600_48dp);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
        }

    }

    @Override
    protected final EntryHolder createHolder(Releasable ctx) {
        return new AudioViewHolder(ctx);
    }

    @Override
    public final View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
        View view;
        // A value of 1 in cursor column 12 selects the incoming layout and anything else the
        // outgoing one. Both layouts must contain the view ids looked up below.
        if(cursor.getInt(12) == 1) {
            view = this.inflateView(inflater, cursor, R.layout.audio_attachement_incomming_item, viewMode, entryContext);
        } else {
            view = this.inflateView(inflater, cursor, R.layout.audio_attachment_outgoing_item, viewMode, entryContext);
        }

        // The tag is cast to AudioViewHolder, the type createHolder returns. Its view fields are
        // filled once here so bindView can reuse them on recycled views.
        AudioViewHolder holder = (AudioViewHolder)view.getTag();
        holder.titleText = (TextView)view.findViewById(R.id.messages_list_row_audio_player_duration);
        holder.iconView = (ImageView)view.findViewById(R.id.messages_list_row_image_audio_start_stop);
        holder.seekBar = (SeekBar)view.findViewById(R.id.messages_list_row_audio_player_seek_bar);
        holder.progressBar = (ProgressBar)view.findViewById(R.id.processing_progress);
        holder.attachmentContainer = (FrameLayout)view.findViewById(R.id.tiny_component);
        return view;
    }

    /**
     * Each call creates a new AudioPlayer. bindView and the seek listener cast their context to
     * AudioPlayer, so they must receive one obtained here.
     */
    @Override
    public final Releasable getEntryContext() {
        return new AudioPlayer();
    }

    @Override
    public final void bindView(final View view, final Context context, Cursor cursor, StyleConfig styleConfig, final Releasable ctx) {
        super.bindView(view, context, cursor, styleConfig, ctx);
        final AudioViewHolder holder = (AudioViewHolder)view.getTag();
        final AudioAttachmentEventData audioAttachment = (AudioAttachmentEventData)holder.eventData;
        // Duration stored under the "data4" extra, used both for display and as the seek fallback.
        // When it is empty, the title is cleared and the fallback is 0. Otherwise it must be a
        // decimal integer, since parseInt is applied to it.
        String durationStr = audioAttachment.getExtra("data4");
        SeekBar.OnSeekBarChangeListener seekChangeListener;
        if(TextUtils.isEmpty(durationStr)) {
            holder.titleText.setText(null);
            seekChangeListener = this.createSeekListener(context, holder, ctx, 0);
            holder.seekBar.setOnSeekBarChangeListener(seekChangeListener);
        } else {
            holder.titleText.setText(DurationFormatter.formatDuration(Integer.parseInt(durationStr)));
            seekChangeListener = this.createSeekListener(context, holder, ctx, Integer.parseInt(durationStr));
            holder.seekBar.setOnSeekBarChangeListener(seekChangeListener);
        }

        holder.seekBar.setFocusable(false);
        final AudioPlayer player = (AudioPlayer)ctx;
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AudioAttachmentEventData audioAttachment = (AudioAttachmentEventData)holder.eventData;
                String path = audioAttachment.resolvePath("");
                // Only an existing file is played, and right after toggling the progress listener
                // is moved to this row.
                if((new File(path)).exists()) {
                    player.togglePlayback(audioAttachment.eventId, Uri.parse(path), context, holder);
                    AudioEntry.this.startProgressUpdates((Activity)context, holder, player);
                    player.player.isPlaying();
                } else if(!holder.eventData.isDirty()) {
                    ((AudioAttachmentEventData)holder.eventData).setAutoDownload(true);
                    // If no download is pending, the attachment is flagged for auto-download and
                    // the event is remembered in requestedId. The requestedId check further down
                    // can then start playback on the bind that follows markDirty.
                    player.requestedId = audioAttachment.eventId;
                    holder.eventData.markDirty(context);
                } else {
                    // The event is already dirty and the file is still missing, so only the
                    // not-ready message is shown.
                    Toast.makeText(context, R.string.file_not_ready, Toast.LENGTH_LONG).show();
                }

            }
        });
        if(player != null) {
            int progress = 0;
            // Progress comes from a saved paused state first, then from the live player when this
            // event is active, and otherwise stays 0. For example, a saved position of 15000 in a
            // duration of 60000 gives 25.
            PlaybackState state = player.pausedStates.get(audioAttachment.eventId);
            if(state != null) {
                progress = state.duration > 0?(int)((float)state.position / state.duration * 100.0F):0;
            } else if(audioAttachment.eventId == player.activeId) {
                int currentPosition = player.player.getCurrentPosition();
                int duration = player.player.getDuration();
                progress = (int)((float)currentPosition / duration * 100.0F);
            }

            holder.seekBar.setProgress(progress);
            // Only for the active event and an Activity context: the icon mirrors isPlaying and
            // the progress listener is moved to this row, which may be a newly bound holder.
            if(player.isActive(audioAttachment.eventId) && context instanceof Activity) {
                if(player.player.isPlaying()) {
                    setPlayIcon(false, holder);
                } else {
                    setPlayIcon(true, holder);
                }

                this.startProgressUpdates((Activity)context, holder, player);
            } else {
                setPlayIcon(true, holder);
            }
        }

        // Once the file exists or the event is no longer dirty, the spinner hides and playback
        // starts if the file is present. requestedId is then reset to -1 so the request is handled
        // only once. While the event is dirty with no file, the spinner stays visible.
        if(player.requestedId == audioAttachment.eventId) {
            if((new File(audioAttachment.resolvePath(""))).exists() || !audioAttachment.isDirty()) {
                holder.progressBar.setVisibility(View.GONE);
                String path = audioAttachment.resolvePath("");
                if((new File(path)).exists()) {
                    player.togglePlayback(audioAttachment.eventId, Uri.parse(path), context, holder);
                    this.startProgressUpdates((Activity)context, holder, player);
                }

                player.requestedId = -1L;
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        this.bindShareButton(holder, context);
        // Outgoing rows use white for the date and duration text.
        if(!holder.eventData.isIncoming()) {
            int textColor = context.getResources().getColor(R.color.white);
            holder.dateView.setTextColor(textColor);
            holder.titleText.setTextColor(textColor);
        }
    }

    /**
     * Builds the listener that seeks when the user releases the bar. fallbackDuration is the
     * stored duration, and player must be the AudioPlayer entry context. The bar holds a
     * percentage, so a target is progress * duration / 100 in integer math. The target is recorded
     * in pausedStates. For the active event the player seeks directly or through the WhenPrepared
     * calls. For another event the player is reset, loaded with that event's file and prepared,
     * and the seek or play waits until it is prepared.
     */
    private SeekBar.OnSeekBarChangeListener createSeekListener(final Context context, final AudioViewHolder holder, final Object player, final int fallbackDuration) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                AudioAttachmentEventData audioAttachment = (AudioAttachmentEventData)holder.eventData;
                String path = audioAttachment.resolvePath("");
                // Nothing happens when the audio file is not on disk.
                if((new File(path)).exists()) {
                    AudioPlayer audioPlayer = (AudioPlayer)player;
                    long eventId = audioAttachment.eventId;
                    Uri uri = Uri.parse(path);
                    // A non-positive duration means the MediaPlayer has none to report, so the
                    // target comes from fallbackDuration. For example, 50 percent of 90000 gives
                    // 45000.
                    if(audioPlayer.player.getDuration() <= 0) {
                        int progress = seekBar.getProgress() * fallbackDuration / 100;
                        audioPlayer.player.seekTo(progress);
                        if(audioPlayer.player.isPlaying()) {
                            if(eventId == audioPlayer.activeId) {
                                audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                                audioPlayer.seekAndPlayWhenPrepared(audioPlayer.pausedStates.get(eventId).position, holder);
                            } else {
                                audioPlayer.pausedStates.put(audioPlayer.activeId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                                // reset returns the MediaPlayer to its idle state so load can give
                                // it this event's uri. prepareAsync returns before preparation
                                // finishes, which is why seeking and playing go through the
                                // WhenPrepared calls.
                                audioPlayer.player.reset();
                                audioPlayer.load(context, eventId, uri);
                                audioPlayer.player.prepareAsync();
                                if(audioPlayer.pausedStates.get(eventId) != null) {
                                    audioPlayer.seekAndPlayWhenPrepared(audioPlayer.pausedStates.get(eventId).position, holder);
                                } else {
                                    audioPlayer.playWhenPrepared(holder);
                                }
                            }
                        } else if(eventId == audioPlayer.activeId) {
                            audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                            audioPlayer.seekWhenPrepared(audioPlayer.pausedStates.get(eventId).position);
                        } else {
                            audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                            audioPlayer.player.reset();
                            audioPlayer.load(context, eventId, uri);
                            audioPlayer.player.prepareAsync();
                            if(audioPlayer.pausedStates.get(eventId) != null) {
                                audioPlayer.seekWhenPrepared(audioPlayer.pausedStates.get(eventId).position);
                            }
                        }
                    } else {
                        int progress = seekBar.getProgress() * audioPlayer.player.getDuration() / 100;
                        // The player holds the active event's source, so only that event is seeked
                        // directly. Other events get their position through pausedStates and a
                        // reload.
                        if(eventId == audioPlayer.activeId) {
                            audioPlayer.player.seekTo(progress);
                        }
                        if(audioPlayer.player.isPlaying()) {
                            if(eventId == audioPlayer.activeId) {
                                audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                                audioPlayer.seekAndPlayWhenPrepared(audioPlayer.pausedStates.get(eventId).position, holder);
                            } else {
                                // For a non-active event the player's duration belongs to another
                                // track, so position and duration both come from fallbackDuration.
                                // For example, 50 percent of 90000 stores 45000 of 90000.
                                audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, seekBar.getProgress() * fallbackDuration / 100, fallbackDuration));
                                audioPlayer.player.reset();
                                audioPlayer.load(context, eventId, uri);
                                audioPlayer.player.prepareAsync();
                                if(audioPlayer.pausedStates.get(eventId) != null) {
                                    audioPlayer.seekAndPlayWhenPrepared(audioPlayer.pausedStates.get(eventId).position, holder);
                                } else {
                                    audioPlayer.playWhenPrepared(holder);
                                }
                            }
                        } else if(eventId == audioPlayer.activeId) {
                            audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                            audioPlayer.seekWhenPrepared(audioPlayer.pausedStates.get(eventId).position);
                        } else {
                            audioPlayer.pausedStates.put(eventId, new PlaybackState(audioPlayer, uri, progress, audioPlayer.player.getDuration()));
                            audioPlayer.player.reset();
                            audioPlayer.load(context, eventId, uri);
                            audioPlayer.player.prepareAsync();
                            if(audioPlayer.pausedStates.get(eventId) != null) {
                                audioPlayer.seekWhenPrepared(audioPlayer.pausedStates.get(eventId).position);
                            }
                        }
                    }
                }

            }
        };
    }
}

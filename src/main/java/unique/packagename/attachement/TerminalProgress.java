package unique.packagename.attachement;

import unique.packagename.attachement.Progress.AttachmentSizeType;
import unique.packagename.attachement.Progress.State;
import unique.packagename.events.data.EventData;

/**
 * Terminal progress state means that the progress has reached a point
 * where no more progress happens. Terminal progress can be either
 * successful, failed or unknown progress.
 */
public final class TerminalProgress extends Progress {
  /**
   * Creates unknown terminal progress.
   *
   * @param sizeType attachment size type
   * @param eventData progress event to which the new progress element applies to
   * @return new terminal progress object with {@link State#UNKNOWN} state
   */
  public static TerminalProgress createUnknown(final AttachmentSizeType sizeType, final EventData eventData) {
    // Byte counts and percent stay 0 and error stays null.
    TerminalProgress progress = new TerminalProgress(eventData.eventId, eventData.getType(), eventData.subType, eventData.number);
    progress.state = State.UNKNOWN;
    progress.sizeType = sizeType;
    return progress;
  }

  /**
   * Creates successful terminal progress.
   *
   * @param eventData progress event to which the new progress element applies to
   * @param totalBytes size of uploaded data
   * @return new terminal progress object with {@link State#SUCCESSFUL} state
   */
  public static TerminalProgress createSuccessful(EventData eventData, long totalBytes) {
    // Size type is null, so getSizeType returns null.
    return createSuccessful(null, eventData, totalBytes);
  }

  /**
   * Creates successful terminal progress.
   *
   * @param sizeType attachment size type
   * @param eventData progress event to which the new progress element applies to
   * @param totalBytes size of uploaded data
   * @return new terminal progress object with {@link State#SUCCESSFUL} state
   */
  public static TerminalProgress createSuccessful(AttachmentSizeType sizeType, EventData eventData, long totalBytes) {
    TerminalProgress progress = new TerminalProgress(eventData.eventId, eventData.getType(), eventData.subType, eventData.number);
    progress.totalBytes = totalBytes;
    // Always 100 whatever totalBytes is; bytesTransferred stays 0, so it differs from
    // getTotalBytes.
    progress.percent = 100;
    progress.state = State.SUCCESSFUL;
    progress.sizeType = sizeType;
    return progress;
  }

  /**
   * Creates failed terminal progress.
   * @param eventData progress event to which the new progress element applies to
   * @param error progress error message
   * @return new terminal progress object with {@link State#FAILED} state
   */
  public static TerminalProgress createFailed(EventData eventData, String error) {
    return createFailed(null, eventData, error);
  }

  /**
   * Creates failed terminal progress.
   * @param sizeType attachment size type
   * @param eventData progress event to which the new progress element applies to
   * @param error progress error message
   * @return new terminal progress object with {@link State#FAILED} state
   */
  public static TerminalProgress createFailed(AttachmentSizeType sizeType, EventData eventData, String error) {
    TerminalProgress progress = new TerminalProgress(eventData.eventId, eventData.getType(), eventData.subType, eventData.number);
    // Percent and byte counts stay 0, so a failure does not carry the last update's figures.
    progress.error = error;
    progress.state = State.FAILED;
    progress.sizeType = sizeType;
    return progress;
  }

  /**
   * Constructor.
   *
   * @param eventId event id
   * @param sequence event sequence number
   * @param senderId event sender id
   * @param conversationId a conversation id to which the event belongs to
   */
  private TerminalProgress(final long eventId, final int senderId, final int sequence, final String conversationId) {
    super(eventId, senderId, sequence, conversationId);
  }
}

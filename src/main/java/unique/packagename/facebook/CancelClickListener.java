/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package unique.packagename.facebook;

import android.content.DialogInterface;

public final class CancelClickListener implements
    DialogInterface.OnClickListener {
  final FacebookPoster poster;

  public CancelClickListener(
      FacebookPoster facebookPoster) {
    poster = facebookPoster;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}

/*
 * Callback interface whose one method receives a boolean conference flag.
 */
package unique.packagename.calling;

public interface ConferenceStateListener {

    public void onConferenceChanged(boolean inConference);

}

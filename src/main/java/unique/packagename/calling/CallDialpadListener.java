/*
 * Relays input from the in-call Dialpad to its CallFragment. Typed digits go to the host as DTMF,
 * and press closes the dialpad without animation. The other callbacks do nothing.
 */
package unique.packagename.calling;

import unique.packagename.features.rate.RateInfo;

final class CallDialpadListener implements unique.packagename.dialer.widget.DialpadListener {

    final CallFragment owner;

    CallDialpadListener(CallFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void clear() {

    }

    @Override
    public final void appendDigit(String digit, int length) {
        // Acts only when length is 0. The digit string's own length then picks its last character,
        // so "123" sends "3".
        if (length == 0) {
            length = digit.length();
            // Sends only the last typed digit
            owner.host.sendDtmf(digit.substring(length > 0 ? length - 1 : 0, length));
        }
    }

    @Override
    public final void press() {
        owner.toggleDialpad(false);
    }

    @Override
    public final void setDigit(int arg1) {
    }

    @Override
    public final void longPress() {
    }

    @Override
    public final void setPressListener(RateInfo arg1) {
    }
}

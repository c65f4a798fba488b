/*
 * Runnable that calls checkAccountAndProceed on the Main instance it wraps.
 */
package unique.packagename;

final class MainRunnable implements Runnable {
  final Main target;

  private MainRunnable(Main target) {
    this.target = target;
  }

  @Override public final void run() {
    target.checkAccountAndProceed();
  }
}

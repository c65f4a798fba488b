/*
 * Thread that carries a BooleanCallback in its public task field.
 */
package unique.packagename.http;

public class RequestThread extends Thread {

    public BooleanCallback task;

}

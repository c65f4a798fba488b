package unique.packagename.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to SipService; tasks posted before the binding completes wait in a list and are handed
 * to the service's engine thread, in order, once it is connected.
 */
public class DefaultServiceDispatcher extends ServiceDispatcher {

    private final Context context;
    private final List<ServiceTask> pending = new ArrayList<ServiceTask>();
    private SipService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof SipServiceBinder)) {
                return;
            }
            List<ServiceTask> tasks;
            synchronized (DefaultServiceDispatcher.this) {
                service = ((SipServiceBinder) binder).service;
                tasks = new ArrayList<ServiceTask>(pending);
                pending.clear();
                for (ServiceTask task : tasks) {
                    run(task);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DefaultServiceDispatcher.this) {
                service = null;
            }
        }
    };

    public DefaultServiceDispatcher(Context context) {
        this.context = context;
    }

    @Override
    public synchronized SipService getService() {
        return service;
    }

    @Override
    public synchronized void start() {
        if (!bound) {
            Intent intent = new Intent(context, SipService.class);
            context.startService(intent);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Logger.debug();
        }
    }

    @Override
    public synchronized void stop() {
        pending.clear();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        context.stopService(new Intent(context, SipService.class));
    }

    @Override
    public void post(ServiceTask task) {
        synchronized (this) {
            if (service == null) {
                pending.add(task);
                start();
                return;
            }
        }
        run(task);
    }

    private void run(final ServiceTask task) {
        final SipService target;
        synchronized (this) {
            target = service;
            if (target == null) {
                pending.add(task);
                start();
                return;
            }
        }
        target.engineHandler.post(new Runnable() {
            @Override
            public void run() {
                task.execute(target);
            }
        });
    }
}

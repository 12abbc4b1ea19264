/*
 * Sends print jobs to a separate app's service through an Android bound-service connection using
 * IPrintEkasaService. A single shared instance holds the bound service: print sends at once when
 * the service is present, and otherwise queues the job and starts binding. When the connection
 * comes up, the callback stores the service and replays the queued jobs, which then take the
 * direct path. bindingInProgress, guarded by the instance lock, stops repeated calls during
 * binding from starting a second bind.
 */
package sk.meldelor.printers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import cz.mobilecity.eet.babisjevul.print.IPrintEkasaService;
import cz.mobilecity.eet.babisjevul.print.PrintItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EkasaPrinter {
    private static EkasaPrinter instance;
    private IPrintEkasaService service;
    private boolean bindingInProgress = false;
    private final List<Runnable> printQueue = new ArrayList<>();

    private EkasaPrinter() {}

    public static synchronized EkasaPrinter getInstance() {
        if (instance == null) {
            instance = new EkasaPrinter();
        }
        return instance;
    }

    private List<PrintItem> mapToPrintItems(List<Object> content) {
        List<PrintItem> items = new ArrayList<>();
        // A null list yields an empty item list rather than an exception.
        if (content == null) return items;

        for (Object o : content) {
            if (o instanceof Bitmap) {
                Bitmap b = (Bitmap) o;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Bitmaps are sent as PNG bytes with type code 3. Every other item is cast to
                // String and sent as text with type code 1, so "QR: " strings pass through
                // unchanged.
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                items.add(new PrintItem(3, null, stream.toByteArray()));
            } else {

                items.add(new PrintItem(1, (String) o, null));
            }
        }
        return items;
    }

    /**
     * Returns true only when the remote call succeeds; a queued job returns false even though it
     * prints later.
     */
    public boolean print(Context context, List<Object> content) {
        if (service != null) {
            try {
                List<PrintItem> items = mapToPrintItems(content);
                service.printObjects(items);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                // Service might be dead, reset
                service = null;
                return false;
            }
        } else {
            synchronized (this) {
                // Add to queue
                printQueue.add(() -> print(context, content));

                if (!bindingInProgress) {
                    Intent intent = new Intent("sk.meldelor.ekasa.PRINT_SERVICE");
                    intent.setPackage("sk.meldelor.ekasa.elio");

                    Context appContext = context.getApplicationContext();
                    // The application context is used, so the binding is not tied to a short-lived
                    // caller context.
                    appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    bindingInProgress = true;
                }
            }
            return false; // Will print when connected
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            EkasaPrinter.this.service = IPrintEkasaService.Stub.asInterface(service);

            // Execute queued requests; the queue is taken and emptied under the lock that print adds with
            List<Runnable> tasks;
            synchronized (EkasaPrinter.this) {
                tasks = new ArrayList<>(printQueue);
                printQueue.clear();
                bindingInProgress = false;
            }
            // The tasks run after the lock is released, so print calls from other threads are not
            // blocked during the remote calls.
            for (Runnable task : tasks) {
                task.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the service is cleared; the next print queues its job and binds again.
            service = null;
        }
    };

    public void unbind(Context context) {
        // Queued jobs are not cleared here, so they stay for any later connection.
        if (service != null || bindingInProgress) {
            context.getApplicationContext().unbindService(connection);
            service = null;
            bindingInProgress = false;
        }
    }
}

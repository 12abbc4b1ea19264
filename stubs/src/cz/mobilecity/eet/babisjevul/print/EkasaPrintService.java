// Stand-in for the eKasa app's print service: logs each item it receives and keeps the last list.
package cz.mobilecity.eet.babisjevul.print;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class EkasaPrintService extends Service {
    public static volatile List<PrintItem> lastItems;

    @Override
    public IBinder onBind(Intent intent) {
        return new IPrintEkasaService.Stub() {
            @Override
            public void printObjects(List<PrintItem> items) {
                for (PrintItem item : items) {
                    Log.i("EkasaPrintService", item.type + ": "
                            + (item.text != null ? item.text : item.data.length + " bytes"));
                }
                lastItems = items;
            }
        };
    }
}

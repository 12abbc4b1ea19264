/*
 * Prints to a receipt printer through the net.posprinter library over a connection that is kept
 * open between jobs. printObjects and printData store the job in shared fields, then print at once
 * on an open link or open one through initAndPrint; its connect listener calls print when the link
 * is up. After a job, print starts a timer thread that closes the link after 30 idle seconds, and
 * the next job stops that timer first. bitmpapToData uses a connection that only collects bytes in
 * memory, so a bitmap's printer commands can be built without a device.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.IPOSListener;
import net.posprinter.POSConnect;
import net.posprinter.POSPrinter;
import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IStatusCallback;

public class UniversalPrinter {
    private static final int SECONDS_TO_CLOSE = 30;

    private static UniversalPrinter instance;
    private ByteArrayOutputStream os;
    boolean isConnected = false;
    /**
     * Static and read only by print, where a positive value delays the next job.
     */
    static long lastPrintTime = 0;
    private Thread autocloseThread;

    private UniversalPrinter() {}

    public static UniversalPrinter getInstance() {
        if(instance==null) {
            instance = new UniversalPrinter();
        }
        return(instance);
    }

    /**
     * The pending job: the public methods set exactly one of data and objects, and print uses data
     * whenever it is not null.
     */
    String macAddress;
    byte [] data;
    List<Object> objects;

    /**
     * Code 1 marks the link open and prints the pending job, and code 4 marks it closed. Any other
     * code is ignored, so a job whose connection never reports code 1 is not printed and the next
     * call connects again.
     */
    IConnectListener connectListener = (code, connInfo, msg) -> {
        switch (code) {
            case 1:
                isConnected = true;
                print();
                break;

            case 4:
                isConnected = false;
                break;
        }
    };


    POSPrinter printer;
    IDeviceConnection conn;

    void initAndPrint(Context context, String macAddress) {
        POSConnect.init(context);

        // a connection still pending or failed is closed before it is replaced
        close();

        // The device type passed to createDevice depends on the address form: one containing a
        // comma gives 4, one starting with "/" gives 1, and any other gives 2.
        if (macAddress.contains(",")) {
            conn = POSConnect.createDevice(4);
        } else if(macAddress.startsWith("/")) {
            conn = POSConnect.createDevice(1);
        } else {
            conn = POSConnect.createDevice(2);
        }

        // The printer is made first: code 1 may come before connect returns.
        printer = new POSPrinter(conn);
        conn.connect(macAddress, connectListener);
    }

    /**
     * When lastPrintTime is positive, waits until 3000 ms have passed since that moment; e.g. 1200
     * ms elapsed means a 1800 ms sleep. The field is then set to -1, so the wait happens once. Any
     * exception ends the job, is logged and closes the link, so the next job connects again.
     */
    private void print() {
        try {
            if(lastPrintTime>0) {
                long diff = System.currentTimeMillis() - lastPrintTime;
                lastPrintTime = -1;
                if (diff>=0 && diff<3000) {
                    Thread.sleep(3000-diff);
                }
            }

            stopCloseTimer();

            // Raw data goes out in a single send and skips the object handling.
            if (data !=null) {
                conn.sendData(data);
                startCloseTimer();
                return;
            }

            // Each item starts with initializePrinter and ends with a half cut, so every item
            // comes out as its own cut section.
            for (Object o : objects) {
                if (o instanceof Bitmap) {
                    Bitmap b = (Bitmap) o;
                    printer.initializePrinter().printBitmap(b, 1, b.getWidth()).feedLine().cutHalfAndFeed(1);
                } else if (((String) o).startsWith("QR: ")) {
                    // Newlines are removed from the QR payload after the "QR: " prefix is dropped.
                    String path = ((String) o).substring(4).replace("\n", "");
                    printer.initializePrinter().printQRCode(path).feedLine().cutHalfAndFeed(1);
                } else {
                    // The text is encoded as IBM852 and code page 18 is selected before the bytes,
                    // so the charset and the code page have to change together.
                    byte[] bytes = ((String) o).getBytes("IBM852");
                    printer.initializePrinter().selectCodePage(18).sendData(bytes).cutHalfAndFeed(1);
                }
            }

            startCloseTimer();
        } catch(Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * This method is not synchronized and does not store or compare macAddress: an open link is
     * reused whatever address is passed, and the address is used only when a new connection is
     * made.
     */
    public void printObjects(Context context, String macAddress, List<Object> objects) {
        this.objects = objects;
        this.data = null;

        if(isConnected) {
            print();
            return;
        }

        initAndPrint(context, macAddress);
    }

    public void printData(Context context, String macAddress, byte [] data) {
        synchronized (this) {
            // A different address closes the open link, so isConnected becomes false and a new
            // connection is made below.
            if(this.macAddress!=null && !this.macAddress.equals(macAddress)) {
                close();
            }

            this.objects = null;
            this.data = data;
            this.macAddress = macAddress;

            if (isConnected) {
                print();
                return;
            }

            initAndPrint(context, macAddress);
        }
    }

    /**
     * stopCloseTimer interrupts only while isConnected is true, so it has to run before the flag
     * is cleared.
     */
    public void close() {
        if(conn!=null) {
            conn.close();
            stopCloseTimer();
            isConnected = false;
        }
    }

    /**
     * Collects everything a POSPrinter sends into os instead of sending it to a device; the other
     * methods do nothing or return fixed values.
     */
    IDeviceConnection connEmpty = new IDeviceConnection() {
        @Override
        public boolean isConnect() {
            return false;
        }

        @Override
        public void connect(String info, IConnectListener listener) {

        }

        @Override
        public void connect(String info, IPOSListener listener) {

        }

        @Override
        public boolean connectSync(String info, IConnectListener listener) {
            return false;
        }

        @Override
        public boolean connectSync(String info, IPOSListener listener) {
            return false;
        }

        @Override
        public void close() {

        }

        @Override
        public void closeSync() {

        }

        @Override
        public void sendData(byte[] dts) {
            try {
                // OutputStream.write declares IOException, so it is rethrown unchecked to fit the
                // interface method's signature.
                os.write(dts);
            } catch (IOException e) {
                throw(new RuntimeException(e));
            }
        }

        @Override
        public int sendSync(byte[] dts) {
            return 0;
        }

        @Override
        public void sendData(List<byte[]> dts) {
            try {
                for(byte [] b : dts) {
                    os.write(b);
                }
            } catch (IOException e) {
                throw(new RuntimeException(e));
            }
        }

        @Override
        public void setSendCallback(IStatusCallback send) {

        }

        @Override
        public String getConnectInfo() {
            return null;
        }

        @Override
        public void isConnect(byte[] data, IStatusCallback Status) {

        }

        @Override
        public void readData(IDataCallback data) {

        }

        @Override
        public void readData(int time, IDataCallback data) {

        }

        @Override
        public void startReadLoop(IDataCallback data) {

        }

        @Override
        public byte[] readSync(int timeout) {
            return new byte[0];
        }

        @Override
        public int getConnectType() {
            return 0;
        }

        @Override
        public void setConnectInfo(String conninfo) {

        }
    };

    /**
     * Each call starts a new os, so the returned bytes hold only this bitmap's printBitmap
     * commands, without the initialize, feed and cut that print adds.
     */
    public byte [] bitmpapToData(Bitmap bitmap) {
        POSPrinter printer = new POSPrinter(connEmpty);
        os = new ByteArrayOutputStream();
        printer.printBitmap(bitmap, 1, bitmap.getWidth());
        return(os.toByteArray());
    }

    private void startCloseTimer() {
        // Sleeps in one-second steps for SECONDS_TO_CLOSE seconds. An interrupt from
        // stopCloseTimer raises InterruptedException, which is swallowed, so the thread ends
        // without closing the link.
        autocloseThread = new Thread(()-> {
            try {
                for(int i=0;i<SECONDS_TO_CLOSE;i++) {
                    Thread.sleep(1000);
                }

                conn.close();
                isConnected = false;
            } catch (Exception e) {
            }
        });

        autocloseThread.start();
    }

    private void stopCloseTimer() {
        // When the link is not marked connected, no thread is interrupted, so a timer started
        // earlier keeps running.
        if(isConnected) {
            if(autocloseThread!=null) {
                autocloseThread.interrupt();
            }
        }
    }

}

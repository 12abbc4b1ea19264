// Stand-in for the eKasa app's print service interface, written as AIDL would generate it.
package cz.mobilecity.eet.babisjevul.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPrintEkasaService extends IInterface {
    void printObjects(List<PrintItem> items) throws RemoteException;

    abstract class Stub extends Binder implements IPrintEkasaService {
        private static final String DESCRIPTOR = "cz.mobilecity.eet.babisjevul.print.IPrintEkasaService";
        static final int TRANSACTION_printObjects = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrintEkasaService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrintEkasaService) {
                return (IPrintEkasaService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_printObjects) {
                data.enforceInterface(DESCRIPTOR);
                printObjects(data.createTypedArrayList(PrintItem.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrintEkasaService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void printObjects(List<PrintItem> items) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(items);
                    remote.transact(TRANSACTION_printObjects, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

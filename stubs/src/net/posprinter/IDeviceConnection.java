// Stand-in for the POS printer SDK's link to a printer (USB, Bluetooth, network or serial).
package net.posprinter;

import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IStatusCallback;

import java.util.List;

public interface IDeviceConnection {
    boolean isConnect();
    void connect(String info, IConnectListener listener);
    void connect(String info, IPOSListener listener);
    boolean connectSync(String info, IConnectListener listener);
    boolean connectSync(String info, IPOSListener listener);
    void close();
    void closeSync();
    void sendData(byte[] data);
    int sendSync(byte[] data);
    void sendData(List<byte[]> data);
    void setSendCallback(IStatusCallback callback);
    String getConnectInfo();
    void isConnect(byte[] data, IStatusCallback callback);
    void readData(IDataCallback callback);
    void readData(int timeout, IDataCallback callback);
    void startReadLoop(IDataCallback callback);
    byte[] readSync(int timeout);
    int getConnectType();
    void setConnectInfo(String info);
}

// Stand-in for the POS printer SDK's callback for data read from the printer.
package net.posprinter.posprinterface;

public interface IDataCallback {
    void receive(byte[] data);
}

// Stand-in for the POS printer SDK's printer status callback.
package net.posprinter.posprinterface;

public interface IStatusCallback {
    void receive(int status);
}

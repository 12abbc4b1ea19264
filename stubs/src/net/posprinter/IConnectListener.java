// Stand-in for the POS printer SDK's connection listener (code 1 connected, 4 disconnected or failed).
package net.posprinter;

public interface IConnectListener {
    void onStatus(int code, String connInfo, String msg);
}

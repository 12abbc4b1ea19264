// Stand-in for the POS printer SDK's older connection listener.
package net.posprinter;

public interface IPOSListener {
    void onStatus(int code, String msg);
}

/*
 * Finds the first USB device with a bulk OUT endpoint, opens it once permission is held, sets its
 * serial line coding and then writes text to that endpoint. connectOrRequestPermission starts the
 * flow; when permission is missing, the system later broadcasts ACTION_USB_PERMISSION, and the
 * owner must pass that Intent to onPermissionResult. connection, usbInterface and endpointOut are
 * shared state guarded by the object's lock, and close releases them.
 */
package sk.meldelor.qrpay_lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;

/**
 * USB serial link (CDC, 115200 8N1) to the HEMI customer display, which takes AT commands. With no
 * display attached nothing is opened and sendText sends nothing.
 */
public class HemiSerial {
    /**
     * Built from the package name so the permission broadcast is specific to this app; the
     * receiver must register for this same string.
     */
    public final String ACTION_USB_PERMISSION;

    private final Context context;
    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;

    public HemiSerial(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ACTION_USB_PERMISSION = context.getPackageName() + ".USB_PERMISSION";
    }

    /**
     * Opens the first attached device that has a bulk output endpoint, or asks for the permission
     * to use it; the answer comes to onPermissionResult.
     */
    public void connectOrRequestPermission() {
        // Only the first qualifying device is handled: the return ends the loop whether it opened
        // the device or asked for permission.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (findInterfaceOut(device) == null)
                continue;
            if (usbManager.hasPermission(device)) {
                open(device);
            } else {
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to
                // the Intent, which onPermissionResult reads.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return;
        }
    }

    public void onPermissionResult(Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A refusal or a missing device leaves the link closed.
        if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
            open(device);
    }

    public synchronized void sendText(String text) {
        if (connection == null)
            return;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // The text goes out as UTF-8 in one transfer with a one-second timeout; a short or failed
        // write is not reported.
        connection.bulkTransfer(endpointOut, data, data.length, 1000);
    }

    public synchronized void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    private synchronized void open(UsbDevice device) {
        // Any earlier link is released first, so at most one connection is open.
        close();
        UsbInterface found = findInterfaceOut(device);
        UsbDeviceConnection deviceConnection = usbManager.openDevice(device);
        // If the device can't be opened, the earlier link is already closed and stays closed.
        if (found == null || deviceConnection == null)
            return;
        usbInterface = found;
        // With force set to true, a kernel driver bound to the interface is detached so the app
        // can claim it.
        deviceConnection.claimInterface(usbInterface, true);
        // CDC SET_LINE_CODING: 115200 baud, 1 stop bit, no parity, 8 data bits
        byte[] lineCoding = {0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8};
        // bmRequestType 0x21 is a host-to-device class request addressed to an interface, here the
        // claimed one.
        deviceConnection.controlTransfer(0x21, 0x20, 0, usbInterface.getId(), lineCoding, lineCoding.length, 1000);
        // Set only after the interface is claimed and configured, so sendText sees either no link
        // or a ready one.
        connection = deviceConnection;
        endpointOut = findEndpointOut(usbInterface);
    }

    /** The first interface that has a bulk output endpoint. */
    private static UsbInterface findInterfaceOut(UsbDevice device) {
        // Interfaces are tried in index order, and the first one with a bulk OUT endpoint wins.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (findEndpointOut(device.getInterface(i)) != null)
                return device.getInterface(i);
        }
        return null;
    }

    private static UsbEndpoint findEndpointOut(UsbInterface usbInterface) {
        for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(e);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                return endpoint;
        }
        return null;
    }
}

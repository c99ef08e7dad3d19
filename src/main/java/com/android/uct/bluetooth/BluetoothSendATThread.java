package com.android.uct.bluetooth;

/** The thread that would send AT commands to a headset; this app sends none (UctApi returns null). */
public class BluetoothSendATThread extends Thread {
}

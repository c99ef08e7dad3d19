/*
 * Lets the engine start, stop, read from and write to an audio device through one set of calls.
 * readData and writeData take a byte buffer and a length.
 */
package com.android.uct.service;

/**
 * An audio device that the engine drives (registered through UctSvcApi.UCTRegisterDevice):
 * SetDevicePara type 2 sets the output route (0 earpiece, 1 speaker, 2 bluetooth).
 */
public interface IUCTDevice {
    int SetDevicePara(int type, int value);

    int StartDevice();

    int StopDevice();

    int readData(byte[] dataBuf, int len);

    int writeData(byte[] dataBuf, int len);

    void checkDeviceOpening();

    void dispose();
}

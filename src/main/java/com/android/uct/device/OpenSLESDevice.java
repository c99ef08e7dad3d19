/*
 * Adapts the shared wave-out device of the VoiceEngineWaveDeviceOneThread singleton to the
 * engine's device interface, passing on only control calls. Data calls do nothing: no audio is
 * read, and written buffers are reported as fully consumed.
 */
package com.android.uct.device;

import android.content.Context;

import com.android.uct.service.IUCTDevice;

/**
 * The output device registered when the engine plays through OpenSL ES itself: it only starts,
 * stops and routes the audio, through the same worker as VoiceEngineWaveDeviceOneThread.
 */
public class OpenSLESDevice implements IUCTDevice {
    private final IUCTDevice out;

    public OpenSLESDevice(Context context, VoiceDeviceControler controler) {
        // Takes the wave-out device of the shared singleton, so every control call here acts on
        // that shared device.
        out = VoiceEngineWaveDeviceOneThread.getInstance(context, controler).getWaveOutDevice();
    }

    @Override
    public int SetDevicePara(int type, int value) {
        return out.SetDevicePara(type, value);
    }

    @Override
    public int StartDevice() {
        return out.StartDevice();
    }

    @Override
    public int StopDevice() {
        return out.StopDevice();
    }

    @Override
    public int readData(byte[] dataBuf, int len) {
        // Always returns 0 bytes read, because this device only plays.
        return 0;
    }

    @Override
    public int writeData(byte[] dataBuf, int len) {
        // Reports the whole buffer as written without copying it, so the caller does not retry or
        // block.
        return len;
    }

    @Override
    public void checkDeviceOpening() {
        out.checkDeviceOpening();
    }

    @Override
    public void dispose() {
        // Disposes the shared wave-out device, not a private copy.
        out.dispose();
    }
}

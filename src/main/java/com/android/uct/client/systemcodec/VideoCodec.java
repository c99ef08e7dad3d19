/*
 * Drives one MediaCodec H.264 encoder in synchronous mode, one frame in and at most one packet out
 * per call. doStart must come first; encoder returns 0 until it succeeds and again after doStop.
 * Camera frames arrive with chroma V-first, and swapChroma reorders them inside the input buffer
 * into the layout that was set as KEY_COLOR_FORMAT. The static format switch is shared by all
 * encoders and should not change between doStart and doStop, or the configured layout and the swap
 * stop matching.
 */
package com.android.uct.client.systemcodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The system's H.264 encoder (MediaCodec) used by UCTVideoSystemUpTask. */
public class VideoCodec {

    public static class Encoder {
        /** Camera frame format that the encoder takes: 0 YV12, 1 NV21. */
        public static int MOBILE_PLAT_OMX_COLOR_FMT = 1;
        /** 1 when the last encoded frame is a key frame. */
        public int flag;
        private MediaCodec codec;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private int width;
        private int height;

        /**
         * doStart overwrites codec without stopping an earlier one, so call doStop before starting
         * again.
         */
        public void doStart(int width, int height, int frameRate, int bitRate) {
            this.width = width;
            this.height = height;
            try {
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MOBILE_PLAT_OMX_COLOR_FMT == 0
                        ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                // One key frame per second of video at the configured frame rate.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                codec = MediaCodec.createEncoderByType("video/avc");
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Any failure in creating, configuring or starting leaves codec null, and encoder
                // then returns 0 for every frame.
                codec = null;
            }
        }

        /** Encodes one frame; returns the bytes written to out (0 when none is ready yet). */
        public int encoder(byte[] in, byte[] out) {
            if (codec == null) {
                return 0;
            }
            // Waits at most 10 ms (the timeout is in microseconds); if no input buffer is free,
            // this frame is dropped, but a ready output packet is still collected.
            int inIndex = codec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer buf = codec.getInputBuffer(inIndex);
                buf.clear();
                // A frame longer than the buffer is cut to fit; a shorter one is encoded as it is.
                int len = Math.min(in.length, buf.remaining());
                buf.put(in, 0, len);
                swapChroma(buf, in, len);
                // The presentation time is the monotonic clock in microseconds, as MediaCodec
                // expects.
                codec.queueInputBuffer(inIndex, 0, len, System.nanoTime() / 1000, 0);
            }
            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            // Negative indices also cover format and buffer changes reported by the codec; these
            // count as "nothing ready".
            if (outIndex < 0) {
                return 0;
            }
            ByteBuffer buf = codec.getOutputBuffer(outIndex);
            // A packet larger than out is cut to out.length, so out should hold a whole frame.
            int len = Math.min(info.size, out.length);
            buf.position(info.offset);
            buf.get(out, 0, len);
            flag = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0;
            // The output buffer must be released on every path that dequeued one, or the codec
            // runs out of buffers and stops producing output.
            codec.releaseOutputBuffer(outIndex, false);
            return len;
        }

        /** Rewrites the V-first camera chroma in buf to the U-first order the encoder takes. */
        private void swapChroma(ByteBuffer buf, byte[] in, int len) {
            // Example for 640x480 with format 0: ySize 307200 and q 76800, so bytes 307200 to
            // 383999 trade places with bytes 384000 to 460799, moving V then U into U then V.
            int ySize = width * height;
            if (MOBILE_PLAT_OMX_COLOR_FMT == 0) {
                int q = ySize / 4;
                // The bound on len stops the swap at the end of a short frame, so only the chroma
                // that was copied is touched.
                for (int i = 0; i < q && ySize + q + i < len; i++) {
                    buf.put(ySize + i, in[ySize + q + i]);
                    buf.put(ySize + q + i, in[ySize + i]);
                }
            } else {
                // Format 1 swaps each byte pair after the luma, turning interleaved VU into UV; an
                // odd trailing byte is left where it is.
                for (int i = ySize; i + 1 < len; i += 2) {
                    buf.put(i, in[i + 1]);
                    buf.put(i + 1, in[i]);
                }
            }
        }

        public void doStop() {
            if (codec != null) {
                // After this, encoder returns 0 until doStart runs again.
                codec.stop();
                codec.release();
                codec = null;
            }
        }
    }
}

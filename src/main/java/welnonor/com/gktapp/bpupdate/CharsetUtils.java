/*
 * Reads the whole file into memory and decides its encoding in three steps. First it checks for a
 * byte-order mark, then whether every byte is ASCII, then whether strict UTF-8 decoding succeeds.
 * If none of these settles it, it falls back to the caller's default, such as GBK.
 */
package welnonor.com.gktapp.bpupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/** Tells the encoding of a settings file that may be written as GBK or as UTF-8. */
public class CharsetUtils {

	/**
	 * "UTF-8" or "UTF-16LE"/"UTF-16BE" when the file starts with that byte-order mark, "UTF-8" when
	 * its bytes are valid UTF-8 with at least one non-ASCII character, otherwise sDefault.
	 */
	public static String getEncoding(File file, String sDefault) throws IOException {
		// The buffer is sized from file.length() cast to int, so the whole file is held in memory
		// at once.
		byte[] data = new byte[(int) file.length()];
		InputStream is = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = is.read(data, n, data.length - n);
				// Stops early if the stream ends before the expected length; any unread tail of
				// the buffer stays zero.
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			is.close();
		}

		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
			return "UTF-8";
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)
			return "UTF-16LE";
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
			return "UTF-16BE";

		boolean bAscii = true;
		for (byte b : data) {
			if (b < 0) {
				bAscii = false;
				break;
			}
		}
		// Pure ASCII reads the same under either encoding, so the caller's default is returned.
		if (bAscii)
			return sDefault;

		try {
			// REPORT makes invalid byte sequences throw instead of being replaced, so bytes that
			// are not valid UTF-8, as GBK text often is, fall through to sDefault.
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return sDefault;
		}
	}
}

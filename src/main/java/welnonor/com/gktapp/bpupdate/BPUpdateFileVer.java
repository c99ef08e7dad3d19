/*
 * Holds one 文件 entry of a version list as ten attribute strings, kept in the order of ATTRS, plus
 * two flags for shortcut and install progress. BPUpdateFileVerListHandler builds it from the
 * element's attributes. The getters read fixed slots, and the numeric getters parse with a
 * fallback. writeToXML writes the entry back under the same attribute names, so a saved list reads
 * in again unchanged.
 */
package welnonor.com.gktapp.bpupdate;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * One entry of a version list (版本清单): a file on the update server with its version, size and
 * CRC32. The format is described in BPUpdateFileVerListHandler.
 */
public class BPUpdateFileVer {
	static final String TAG_FILE = "文件";
	/**
	 * The position of each name here is the slot the getters read (0 file name, 1 package, 2
	 * version, 3 version code, 4 size, 5 CRC, 6 download path, 7 title, 8 icon, 9 shortcut), so
	 * reordering this array breaks every getter.
	 */
	static final String[] ATTRS = {"文件名", "包名", "版本", "版本号", "大小", "校验码", "下载路径", "标题", "图标", "快捷方式"};

	private final String[] m_sValues = new String[ATTRS.length];

	private boolean m_bShortcutInstalled = false;
	private boolean m_bInstalling = false;

	BPUpdateFileVer(Attributes attrs) {
		for (int i = 0; i < ATTRS.length; i++) {
			String s = attrs.getValue(ATTRS[i]);
			// A missing attribute becomes "" rather than null, so the getters never return null
			// and writeToXML can call length() on every slot.
			m_sValues[i] = s == null ? "" : s.trim();
		}
	}

	public BPUpdateFileVer(BPUpdateFileVer src) {
		clone(src);
	}

	public void clone(BPUpdateFileVer src) {
		// Copies the ten value references and both flags, so the copy starts with the same text
		// and install state as src.
		System.arraycopy(src.m_sValues, 0, m_sValues, 0, ATTRS.length);
		m_bShortcutInstalled = src.m_bShortcutInstalled;
		m_bInstalling = src.m_bInstalling;
	}

	public String getFileName() { return m_sValues[0]; }
	public String getPackageName() { return m_sValues[1]; }
	public String getVersion() { return m_sValues[2]; }
	public String getCRC() { return m_sValues[5]; }
	public String getDownloadPath() { return m_sValues[6]; }
	public String getTitle() { return m_sValues[7]; }
	public String getIconName() { return m_sValues[8]; }

	/**
	 * For example "2" gives 2, while "" or "v2" gives nDefault.
	 */
	public int getVersionCodeInt(int nDefault) {
		try {
			return Integer.parseInt(m_sValues[3]);
		} catch (NumberFormatException e) {
			return nDefault;
		}
	}

	public long getSizeLong(long nDefault) {
		try {
			return Long.parseLong(m_sValues[4]);
		} catch (NumberFormatException e) {
			return nDefault;
		}
	}

	/** The CRC32 as java.util.zip.CRC32 gives it, cast to int; the list holds it in hex. */
	public int getCRCInt() {
		// Parsed as a long first so values above 7fffffff fit: "ffffffff" gives 4294967295L, then
		// -1 as int, the same as CRC32.getValue() cast to int. An empty or non-hex value throws
		// NumberFormatException to the caller.
		return (int) Long.parseLong(getCRC(), 16);
	}

	public boolean hasShortcut() {
		// Only "1" or "true" in any case count, so an empty or missing 快捷方式 means no shortcut.
		return "1".equals(m_sValues[9]) || "true".equalsIgnoreCase(m_sValues[9]);
	}

	public boolean isShortcutInstalled() { return m_bShortcutInstalled; }
	public void setShortcutInstalled(boolean b) { m_bShortcutInstalled = b; }
	public boolean isInstalling() { return m_bInstalling; }
	public void setInstalling(boolean b) { m_bInstalling = b; }

	/** The system installer has put the package in place: it is no longer being installed. */
	public void setInstalled(boolean b) {
		// Passing false leaves m_bInstalling unchanged.
		if (b)
			m_bInstalling = false;
	}

	/** Writes this entry as one 文件 element, in the form the handler reads. */
	public void writeToXML(XmlSerializer serializer) throws IOException {
		serializer.startTag("", TAG_FILE);
		for (int i = 0; i < ATTRS.length; i++) {
			// Empty values are skipped, so an attribute missing on read stays missing on write and
			// reads back as "" again.
			if (m_sValues[i].length() > 0)
				serializer.attribute("", ATTRS[i], m_sValues[i]);
		}
		serializer.endTag("", TAG_FILE);
	}
}

/*
 * Collects 文件 entries into a list once the 版本清单 root has opened, for the service to read after a
 * SAX parse. The caller hands the handler to a SAX parser and then checks hasVerList before
 * trusting the list. The flag and list are never reset, so a second parse into the same instance
 * appends to the first.
 */
package welnonor.com.gktapp.bpupdate;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a version list (版本清单), the file the update server names in the INI key 版本清单文件名
 * and the copy BPUpdateService keeps of what it installed. The format, each element on one line
 * (the service trims and joins the lines before parsing):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;版本清单&gt;
 * &lt;文件 文件名="gkt.apk" 包名="welnonor.com.gktapp" 版本="1.1" 版本号="2" 大小="123456" 校验码="1a2b3c4d"/&gt;
 * &lt;文件 文件名="demo.txt" 版本="2" 大小="42" 校验码="0f0e0d0c" 下载路径="conf"/&gt;
 * &lt;/版本清单&gt;
 * </pre>
 * 文件名: path below the list's own URL, or a full URL. 包名: the APK's package (empty for a
 * plain file, which is copied to 下载路径, a folder below the install folder or an absolute path).
 * 版本: compared as text; 版本号: the APK's versionCode. 大小: bytes. 校验码: CRC32 in hex.
 * Optional: 标题, 图标 (resource name) and 快捷方式 ("1" asks for a launcher shortcut).
 */
public class BPUpdateFileVerListHandler extends DefaultHandler {
	static final String TAG_LIST = "版本清单";

	private final ArrayList<BPUpdateFileVer> m_List = new ArrayList<BPUpdateFileVer>();
	private boolean m_bHasVerList = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A namespace-aware parser fills localName, others may give only qName, so whichever is
		// set is used as the element name.
		String sName = localName != null && localName.length() > 0 ? localName : qName;
		if (TAG_LIST.equals(sName)) {
			m_bHasVerList = true;
		} else if (m_bHasVerList && BPUpdateFileVer.TAG_FILE.equals(sName)) {
			BPUpdateFileVer fv = new BPUpdateFileVer(attributes);
			// An entry with an empty 文件名 is dropped, since it names nothing to download.
			if (fv.getFileName().length() > 0)
				m_List.add(fv);
		}
	}

	/** True once the root element 版本清单 was read (an empty list counts). */
	public boolean hasVerList() {
		return m_bHasVerList;
	}

	public ArrayList<BPUpdateFileVer> getUpdateFileVerList() {
		// Returns the handler's own list, not a copy, so changes by the caller show in later
		// calls.
		return m_List;
	}
}

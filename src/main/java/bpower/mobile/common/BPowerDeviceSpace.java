/*
 * Holds a storage device's block geometry, name, path and flag bits, and derives its total and
 * free capacity from them. The fields are public and filled by the caller, and every size getter
 * returns -1 while the online bit of DeviceFlags is clear.
 */
package bpower.mobile.common;

public class BPowerDeviceSpace {
	public static final int DEVFLAG_ONLINE		= 0x0001;
	public static final int DEVFLAG_REMOVABLE	= 0x0002;
	public static final int DEVFLAG_NETWORK		= 0x0004;
	
	public static final String DEVID_EXTERNAL	= "external";
	public static final String DEVID_INTERNAL	= "internal";
	
	public long BlockSize;
	public long BlockCount;
	public long FreeBlockCount;
	
	public String DeviceName;
	public String DevicePath;
	public int DeviceFlags;
	
	/**
	 * When bOnlySize is true, only the three block counts are zeroed and the name, path and flags
	 * are kept.
	 */
	public void clear(boolean bOnlySize) {
		BlockSize = 0;
		BlockCount = 0;
		FreeBlockCount = 0;
		if(!bOnlySize) {
			DeviceName = null;
			DevicePath = null;
			DeviceFlags = 0;
		}
	}

	/**
	 * The literal masks 0x01, 0x02 and 0x04 used here and below match DEVFLAG_ONLINE,
	 * DEVFLAG_REMOVABLE and DEVFLAG_NETWORK.
	 */
	public boolean isDeviceOnline() {
		return (DeviceFlags & 0x01) != 0;
	}
	
	public boolean isDeviceRemovable() {
		return (DeviceFlags & 0x02) != 0;
	}
	
	public boolean isDeviceNetwork() {
		return (DeviceFlags & 0x04) != 0;
	}

	/**
	 * Bytes are BlockSize times a block count: 4096-byte blocks with 262144 free give 1073741824
	 * bytes, which is 1024 MB or 1 GB. The KB, MB and GB getters round down by integer division.
	 */
	public long getFreeSpace() {
		return (DeviceFlags & 0x01) == 0 ? -1L : BlockSize * FreeBlockCount;
	}
	
	public long getFreeSpaceKB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * FreeBlockCount) / (1024);
	}
	
	public long getFreeSpaceMB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * FreeBlockCount) / (1024 * 1024);
	}

	public long getFreeSpaceGB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * FreeBlockCount) / (1024 * 1024 * 1024);
	}

	public long getSize() {
		return (DeviceFlags & 0x01) == 0 ? -1L : BlockSize * BlockCount;
	}
	
	public long getSizeKB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * BlockCount) / (1024);
	}
	
	public long getSizeMB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * BlockCount) / (1024 * 1024);
	}
	
	public long getSizeGB() {
		return (DeviceFlags & 0x01) == 0 ? -1L : (BlockSize * BlockCount) / (1024 * 1024 * 1024);
	}

}

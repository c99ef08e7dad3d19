package com.android.uct.update;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpUtils {
    public static String toFtpPath(String ip, int port, String account, String pwd, String path, String file) {
    	StringBuffer buf = new StringBuffer();
    	buf.append("ftp://");
    	if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
    		buf.append(account).append(":").append(pwd).append("@");
    	}
    	buf.append(ip);
    	if(port > 0) {
    		buf.append(":").append(port);
    	}
    	if(!TextUtils.isEmpty(path)) {
    		path = path.replace('\\', '/');
    		// charAt(0) cannot fail here because the isEmpty check above has excluded null and
    		// empty paths.
    		if(path.charAt(0) != '/') {
    			buf.append("/");
    		}
    		buf.append(path);
    	}
    	buf.append("/").append(file);
    	return buf.toString();
    }
    
    public static String toFtpPath(int ip, int port, String account, String pwd, String path, String file) {
    	StringBuffer buf = new StringBuffer();
    	buf.append("ftp://");
    	if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
    		buf.append(account).append(":").append(pwd).append("@");
    	}
    	
    	// the first octet is held in the highest byte
    	int ipAddr = (ip & 0xFF000000) >> 24;
    	// The masking is needed because >> is an arithmetic shift. For 0xC0A80001 the shifted
    	// value is -64, and & 0xFF turns it back into 192.
    	ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr).append(".");
        
        ipAddr = (ip & 0x00FF0000) >> 16;
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr).append(".");
        
        ipAddr = (ip & 0x0000FF00) >> 8;
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr).append(".");
        
        ipAddr = (ip & 0x000000FF);
        ipAddr = ipAddr & 0xFF;
        buf.append(ipAddr);
    	if(port > 0) {
    		buf.append(":").append(port);
    	}
    	if(!TextUtils.isEmpty(path)) {
    		path = path.replace('\\', '/');
    		if(path.charAt(0) != '/') {
    			buf.append("/");
    		}
    		buf.append(path);
    	}
    	buf.append("/").append(file);
    	return buf.toString();
    }
    
    public static FtpUrlData parseFtpUrl(String url) {
    	FtpUrlData ret = new FtpUrlData();
    	int offset = 0;
    	
    	if(url.indexOf("ftp://") != 0) { return null; }
    	offset = "ftp://".length();
    	
    	// The first slash after the scheme splits the authority from the path. If it is found, its
    	// index is at least 6, so end > 0 means it exists, and the path keeps its leading slash.
    	int end = url.indexOf('/', offset);
    	String head = null;
    	if(end > 0) {
    		ret.path = url.substring(end, url.length());
    		head = url.substring(offset, end);
    	}else {
    		head = url.substring(offset);
    	}
    	
    	offset = 0;
    	// The first '@' ends the credentials. Within them the last ':' divides user from pwd, so a
    	// user part may contain colons but the pwd part cannot. Credentials with no ':' are
    	// dropped, and the anonymous defaults remain.
    	if( (end = head.indexOf('@', offset)) >= 0) {
    		String sub = head.substring(0, end);
    		head = head.substring(end + 1);
    		if( (end = sub.lastIndexOf(':')) >= 0) {
    			ret.pwd = sub.substring(end + 1);
    			ret.user = sub.substring(0, end);
    		}
    	}
    	
    	if( (end = head.indexOf(':', 0)) >= 0) {
    		String sub = head.substring(end + 1);
    		ret.ip = head.substring(0, end);
    		ret.port = Integer.parseInt(sub);
    	}else {
    		ret.ip = head;
    	}
    	return ret;
    }
    
    /**
     * Returns the size of the remote file, or 0 on any failure. The working directory is changed
     * to the parent of the URL path, and the MLST facts for the URL's file name are asked for
     * first. If MLST returns an entry with a known size, that size is returned and remoteFile is
     * not consulted. Otherwise the LIST result for that name is scanned for an entry named exactly
     * remoteFile. No match leaves the size at 0.
     */
    public static long newQueryFileSize(String server, String remoteFile) {
    	long mSize = 0;
        FTPClient mFtpClient = new FTPClient();
        FtpUrlData data = parseFtpUrl(server);
        if(data == null) { return 0; }
        try { 
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
                // The parent is computed with java.io.File, so a path "/upd/a.bin" changes to
                // "/upd" and looks up "a.bin".
                if(!mFtpClient.changeWorkingDirectory(remote.getParent())) {
                	return 0;
                }
                FTPFile[] server_fs = null;
                FTPFile res_ftp = mFtpClient.mlistFile(remote.getName());
                // A null result or a size of -1 means the server gave no usable MLST size, so the
                // code falls back to a LIST of the same name.
                if(res_ftp == null || res_ftp.getSize() == -1) {
                	server_fs = mFtpClient.listFiles(remote.getName());
                }else {
                	return res_ftp.getSize();
                }
                if(server_fs == null || server_fs.length < 1) {
                	return 0;
                }
                for(int i = 0; i < server_fs.length; i++) {
                	if(server_fs[i].getName().equals(remoteFile)) {
                		mSize = server_fs[i].getSize();
                		break;
                	}
                }
                return mSize;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Runs on every exit, including the early returns inside the try, so the connection is
            // always released.
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }    	
    }
    
    /**
     * Same lookup as newQueryFileSize, but on the LIST fallback it takes the first entry. It
     * returns 0 unless that entry is a regular file, for example when the name refers to a
     * directory.
     */
    public static long queryFileSize(String server) {
    	long mSize = 0;
        FTPClient mFtpClient = new FTPClient();
        FtpUrlData data = parseFtpUrl(server);
        if(data == null) { return 0; }
        try { 
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
                if(!mFtpClient.changeWorkingDirectory(remote.getParent())) {
                	return 0;
                }
                FTPFile[] server_fs = null;
                FTPFile res_ftp = mFtpClient.mlistFile(remote.getName());
                if(res_ftp == null || res_ftp.getSize() == -1) {
                	server_fs = mFtpClient.listFiles(remote.getName());
                }else {
                	return res_ftp.getSize();
                }
                if(server_fs == null || server_fs.length < 1) {
                	return 0;
                }
                if(server_fs[0].getType() != FTPFile.FILE_TYPE) {
                	return 0;
                }
                mSize = server_fs[0].getSize();
                return mSize;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Writes every regular file directly inside src into a new zip at zipFile. Subdirectories are
     * skipped, not recursed into. It returns false when src does not exist, has no entries or is
     * not a directory (listFiles gives null), or when creating or writing the zip stream throws
     * IOException. A failure while reading one file is only printed. Its entry is still closed,
     * and the method still returns true.
     */
    public static boolean zipLog(File src, File zipFile) {
    	if(!src.exists()) {
    		return false;
    	}
    	
    	File files[] = src.listFiles();
    	if(files == null || files.length < 1) { 
    		return false; 
    	}
    	
    	FileInputStream fis = null;
    	FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
    	try {
    		fos = new FileOutputStream(zipFile);
    		bos = new BufferedOutputStream(fos);
    		zos = new ZipOutputStream(bos);
    		for(File item : files) {
    			fis = null;
    			if(!item.isFile()) { continue; }
    			try {
    				fis = new FileInputStream(item);
					// The entry name is the File's own path string, so the archive keeps the path
					// exactly as src was given, directories included.
					zos.putNextEntry(new ZipEntry(item.toString()));
					int n = 0;
					byte data[] = new byte[1024];
					// Copies in 1024-byte chunks until read reports end of stream.
					while((n = fis.read(data)) > 0) {
						zos.write(data, 0, n);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}finally {
					if(fis != null) {
						try {
							fis.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
    			
				// Sits outside the per-file try so every opened entry is closed, even after a read
				// error. An IOException here escapes to the outer catch and makes the result
				// false.
				zos.closeEntry();
    		}
    		return true;
    	} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally {
			// Closes outer to inner. Closing the ZipOutputStream first writes the zip's central
			// directory through the buffer into the file.
			try {
				if(zos != null) {
					zos.close();
				}
				if(bos != null) {
					bos.close();
				}
				if(fos != null) {
					fos.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Zips the regular files directly inside localPath and streams the archive straight into a
     * STOR of the URL's file name, with no temporary file on disk. The connection uses binary mode
     * and a 1024-byte buffer. It returns true only when the server confirms the completed transfer
     * through completePendingCommand. A missing or empty local directory, a bad URL, a failed
     * login, a failed directory change or a null store stream all give false.
     */
    public static boolean uploadLog(String localPath, String server) {
    	boolean ret = false;
    	File local = null;
    	FtpUrlData data = parseFtpUrl(server);
        if(data == null || localPath == null) { return false; }
        local = new File(localPath);
        if(!local.exists()) {
        	return false;
        }
        
        File files[] = local.listFiles();
        if( files == null || files.length < 1) {
        	return false;
        }
        OutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;
        FTPClient mFtpClient = new FTPClient();
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
            	if(!mFtpClient.changeWorkingDirectory(remote.getParent())) {
                	return false;
                }
            	mFtpClient.setBufferSize(1024);
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	// The returned stream is the FTP data connection itself. A null value means the
            	// server refused the STOR.
            	fos = mFtpClient.storeFileStream(remote.getName());
            	if(fos == null) { return false; }
            	bos = new BufferedOutputStream(fos);
            	zos = new ZipOutputStream(bos);
            	for(File item : files) {
        			FileInputStream fis = null;
        			if(!item.isFile()) { continue; }
        			try {
        				fis = new FileInputStream(item);
    					// As in zipLog, entries are named by each File's full path string, and a
    					// failed read of one file is only printed.
    					zos.putNextEntry(new ZipEntry(item.toString()));
    					int n = 0;
    					byte data2[] = new byte[1024];
    					while((n = fis.read(data2)) > 0) {
    						zos.write(data2, 0, n);
    					}
    				} catch (Throwable e) {
    					e.printStackTrace();
    				}finally {
    					if(fis != null) {
    						try {
    							fis.close();
    						} catch (Throwable e) {
    							e.printStackTrace();
    						}
    					}
    				}
        			
    				zos.closeEntry();
        		}
            	// the server only answers once the data stream has been closed
            	zos.close();
            	// Reads the server's final reply to the STOR, which must be consumed before the
            	// client can issue further commands.
            	ret = mFtpClient.completePendingCommand();
            }else {
            	ret = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }finally {
        	// The streams were already closed on the success path. This repeat close covers the
        	// early returns and exceptions.
        	try {
        		if(zos != null) zos.close();
        		if(bos != null) bos.close();
        		if(fos != null) fos.close();
        	} catch (Throwable e) {
    			e.printStackTrace();
    		}
        	try {
        		mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Uses the caller's FTPClient to connect to the URL's server and list the URL's file name. It
     * returns the size of the listed entry named exactly remoteFile. It returns 0 when nothing
     * matches, the listing is empty or any step fails. Unlike newQueryFileSize it never tries
     * MLST, and the caller's client is disconnected afterwards.
     */
    public static long getFtpFileSize(FTPClient mFtpClient, String server, String remoteFile) {
    	long mSize = 0;
        FtpUrlData data = parseFtpUrl(server);
        if(data == null) { return 0; }
        try { 
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
                if(!mFtpClient.changeWorkingDirectory(remote.getParent())) {
                	return 0;
                }
                FTPFile[] server_fs = null;
                server_fs = mFtpClient.listFiles(remote.getName());
                if(server_fs == null || server_fs.length < 1) {
                	return 0;
                }
                for(int i = 0; i < server_fs.length; i++) {
                	if(server_fs[i].getName().equals(remoteFile)) {
                		mSize = server_fs[i].getSize();
                		break;
                	}
                }
                return mSize;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }    	
    }
    
    /**
     * Downloads the file named by the URL into fos in binary mode. The caller keeps ownership of
     * fos and must close it. The remote name must list as a regular file first. Its listed size
     * serves as the progress total when the library cannot report a stream size. The result is
     * retrieveFile's success flag, or false on any earlier failure.
     */
    public static boolean downFile(FTPClient mFtpClient, String server, OutputStream fos, final IFtpTaskMintor copyStream) {
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null ) { return false; }
        boolean bRetrieve = false;
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
            	String parent = remote.getParent();
            	if(!mFtpClient.changeWorkingDirectory(parent)) {
            		// When the absolute parent directory cannot be entered, one retry is made with
            		// the leading separator stripped, so it is resolved relative to the login
            		// directory: "/upd" is retried as "upd".
            		if(parent.startsWith("/") || parent.startsWith("\\")) {
            			parent = parent.substring(1);
            			if(!mFtpClient.changeWorkingDirectory(parent)) {
                			return false;
                		}
            		}else {
            			return false;
            		}
                }
            	FTPFile[] ftpFiles = mFtpClient.listFiles(remote.getName());
            	if(ftpFiles == null || ftpFiles.length < 1) {
            		return false;
            	}
            	if(ftpFiles[0].getType() != FTPFile.FILE_TYPE) {
            		return false;
            	}
            	final long size = ftpFiles[0].getSize();
            	if(copyStream != null) {
        			// Only the three-argument callback forwards progress. The event-based one is
        			// left empty.
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					// A stream size of zero or less means the library has no length, so
        					// the size from the listing is reported instead.
        					copyStream.taskStatus(streamSize <= 0 ? size : streamSize, totalBytesTransferred);
        				}
        			});
        		}
            	mFtpClient.setBufferSize(1024);
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	bRetrieve = mFtpClient.retrieveFile(remote.getName(), fos);
            	return bRetrieve;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Like downFile, but the progress total comes from the listing entry named exactly file, or 0
     * if none matches. The download path is data.path and file joined with no separator added, so
     * path "/upd/" and file "a.zip" fetch "/upd/a.zip".
     */
    public static boolean downSystemUpdateFile(FTPClient mFtpClient, String server, OutputStream fos, String file, final IFtpTaskMintor copyStream) {
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null ) { return false; }
        boolean bRetrieve = false;
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
            	String parent = remote.getParent();
            	if(!mFtpClient.changeWorkingDirectory(parent)) {
            		if(parent.startsWith("/") || parent.startsWith("\\")) {
            			parent = parent.substring(1);
            			if(!mFtpClient.changeWorkingDirectory(parent)) {
                			return false;
                		}
            		}else {
            			return false;
            		}
                }
            	FTPFile[] ftpFiles = mFtpClient.listFiles(remote.getName());
            	if(ftpFiles == null || ftpFiles.length < 1) {
            		return false;
            	}
            	long size = 0;
            	for(FTPFile ftpFile : ftpFiles) {
    				if(ftpFile.getName().equals(file)) {
						size = ftpFile.getSize();
						break;
					}
            	}
            	final long fsize = size;
            	if(copyStream != null) {
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					copyStream.taskStatus(streamSize <= 0 ? fsize : streamSize, totalBytesTransferred);
        				}
        			});
        		}
            	mFtpClient.setBufferSize(1024);
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	bRetrieve = mFtpClient.retrieveFile(data.path + file, fos);
            	return bRetrieve;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Downloads data.path as given, with no directory change and no listing. When the library has
     * no stream size, the progress total is fixed at 1024*1024 = 1048576 bytes. Exceptions are
     * only printed, and the result stays false unless retrieveFile succeeded.
     */
    public static boolean downFileSimple(FTPClient mFtpClient, String server, OutputStream fos, final IFtpTaskMintor copyStream) {
    	boolean bRetrieve = false;
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null ) { return false; }
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	if(copyStream != null) {
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					copyStream.taskStatus(streamSize <= 0 ? 1024*1024 : streamSize, totalBytesTransferred);
        				}
        			});
        		}
            	mFtpClient.setBufferSize(1024);
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	bRetrieve = mFtpClient.retrieveFile(data.path, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bRetrieve;
    }
    
    /**
     * Resumes a download from byte offset seek into fos. The size is found by listing the parent
     * directory. With ignore set, it is taken from the first entry ending in ".apk". Otherwise it
     * is taken from the entry named exactly compare. With ignore set, the file actually fetched is
     * still the URL's own name, and the .apk match supplies only the size.
     */
    public static boolean downFileResume(FTPClient mFtpClient, String server, String compare, boolean ignore, OutputStream fos, long seek, final IFtpTaskMintor copyStream) {
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null) { return false; }
        boolean bRetrieve = false;
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
            	String parent = remote.getParent();
            	if(!mFtpClient.changeWorkingDirectory(parent)) {
            		if(parent.startsWith("/") || parent.startsWith("\\")) {
            			parent = parent.substring(1);
            			if(!mFtpClient.changeWorkingDirectory(parent)) {
                			return false;
                		}
            		}else {
            			return false;
            		}
                }
            	FTPFile[] ftpFiles = mFtpClient.listFiles(parent);
            	if(ftpFiles == null || ftpFiles.length < 1) {
            		return false;
            	}
            	// Staying at -1 when nothing matches makes any non-negative seek greater than
            	// size, so the method returns false without transferring anything.
            	long size = -1;
            	for(FTPFile ftpFile : ftpFiles) {
            		if(ignore) {
            			if(ftpFile.getName().endsWith(".apk")) {
            				size = ftpFile.getSize();
                			break;
            			}
            		}else {
            			if(ftpFile.getName().equals(compare)) {
	    					size = ftpFile.getSize();
	    					break;
            			}
            		}
            	}
            	
            	// A seek past the end is rejected, while a seek equal to the size means the local
            	// copy is already complete and counts as success. With size 10000 and seek 4096,
            	// REST 4096 is sent and the remaining 5904 bytes are appended to fos.
            	if(seek > size) {
            		return false;
            	}else if(seek == size) {
            		return true;
            	}
            	final long fsize = size;
            	if(copyStream != null) {
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					copyStream.taskStatus(streamSize <= 0 ? fsize : streamSize, totalBytesTransferred);
        				}
        			});
        		}
            	mFtpClient.setBufferSize(1024);
            	
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	// The restart offset applies to the next transfer command, so it has to be set
            	// before retrieveFile.
            	mFtpClient.setRestartOffset(seek);
            	if(ignore) {
            		bRetrieve = mFtpClient.retrieveFile(remote.getName(), fos);
            	}else {
            		bRetrieve = mFtpClient.retrieveFile(remote.getParent()+"/" + compare, fos);
            	}
            	return bRetrieve;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Resumes a download of data.path joined directly to fileName, starting at offset seek. The
     * total size comes from the listing entry named exactly fileName and is -1 when none matches,
     * which rejects the request. A seek equal to the listed size returns true without
     * transferring. A failed login returns false.
     */
    public static boolean downSystemUpdateFileResume(FTPClient mFtpClient, String server, OutputStream fos, long seek, String fileName, final IFtpTaskMintor copyStream) {
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null) { return false; }
        boolean bRetrieve = false;
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	File remote = new File(data.path);
            	String parent = remote.getParent();
            	if(!mFtpClient.changeWorkingDirectory(parent)) {
            		if(parent.startsWith("/") || parent.startsWith("\\")) {
            			parent = parent.substring(1);
            			if(!mFtpClient.changeWorkingDirectory(parent)) {
                			return false;
                		}
            		}else {
            			return false;
            		}
                }
            	FTPFile[] ftpFiles = mFtpClient.listFiles(remote.getName());
            	if(ftpFiles == null || ftpFiles.length < 1) {
            		return false;
            	}
            	long size = -1;
            	for(FTPFile ftpFile : ftpFiles) {
    				if(ftpFile.getName().equals(fileName)) {
						size = ftpFile.getSize();
						break;
					}
            	}
            	if(seek > size) {
            		return false;
            	}else if(seek == size) {
            		return true;
            	}
            	final long ftpFileSize = size;
            	if(copyStream != null) {
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					copyStream.taskStatus(streamSize <= 0 ? ftpFileSize : streamSize, totalBytesTransferred);
        				}
        			});
        		}
            	mFtpClient.setBufferSize(1024);
            	mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            	mFtpClient.setRestartOffset(seek);
            	// 1000*60*30 = 1800000 ms, so a stalled data connection is given up after 30
            	// minutes of no data.
            	mFtpClient.setDataTimeout(1000*60*30);
            	bRetrieve = mFtpClient.retrieveFile(data.path+fileName, fos);
            }
            return bRetrieve;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
            	mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Resumes a download of data.path by reading the retrieve stream itself instead of using
     * retrieveFile. Progress is reported after each chunk as an absolute position: with seek 4096
     * and a first read of 1024 bytes, the callback gets 5120 against a fixed total of 1048576. The
     * result is true only if at least one byte arrived.
     */
    public static boolean downFileSimpleResume(FTPClient mFtpClient, String server, OutputStream fos, long seek, final IFtpTaskMintor copyStream) {
    	boolean bRetrieve = false;
        FtpUrlData data = parseFtpUrl(server);
        if(data == null || fos == null ) { return false; }
        try {
        	mFtpClient.connect(data.ip, data.port);
        	mFtpClient.enterLocalPassiveMode();
            if(mFtpClient.login(data.user, data.pwd)){
            	if(copyStream != null) {
        			mFtpClient.setCopyStreamListener(new CopyStreamListener() {
        				@Override
        				public void bytesTransferred(CopyStreamEvent streamEvent) {
        				}
        				@Override
        				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
        					copyStream.taskStatus(streamSize <= 0 ? 1024*1024 : streamSize, totalBytesTransferred);
        				}
        			});
        		}
        		
        		mFtpClient.setBufferSize(1024);
            	// The offset is sent as REST with the following RETR, so the stream starts at byte
            	// seek of the remote file.
            	mFtpClient.setRestartOffset(seek);
        		mFtpClient.setFileType(FTP.BINARY_FILE_TYPE); 
        		byte[] buffer = new byte[1024];
                InputStream in = mFtpClient.retrieveFileStream(data.path);
                // A null stream means the server refused the retrieve command.
                if(in == null) { return false; }
                long readSize = seek;
                
                int length;
                while ((length = in.read(buffer)) != -1) {
                	fos.write(buffer, 0, length);
                    readSize = readSize + length;
                    if(copyStream != null) {
                    	copyStream.taskStatus(1024*1024, readSize);
                    }
                    bRetrieve = true;
                }
                in.close();
            	return bRetrieve;
            }
            return bRetrieve;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mFtpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the MD5 of the file's contents as 32 lowercase hex characters. It returns null when
     * the file does not exist or anything throws. Reading the DigestInputStream to end of stream
     * in 8192-byte chunks updates the digest, and the read data itself is discarded.
     */
    public static String md5(File file) {
    	String value = null;  
        FileInputStream in = null;
        DigestInputStream digestInputStream = null;
        try {  
            if (file.exists()) {
        	   in = new FileInputStream(file);  
               byte[] buffer = new byte[8192];  
               MessageDigest messageDigest = MessageDigest.getInstance("md5");  
               digestInputStream = new DigestInputStream(in, messageDigest);  
               MessageDigest msgDigest = digestInputStream.getMessageDigest();  
               // Starting at -2 only guarantees that the loop runs once. The loop ends when read
               // returns -1.
               int r = -2;  
               while (r != -1) {  
                   r = digestInputStream.read(buffer);  
               }
               byte[] bytes = msgDigest.digest();
               value = new String(Hex.encodeHex(bytes));
               digestInputStream.close();  
            }
        } catch (Exception e) {  
           e.printStackTrace();  
        }
       return value;  
    }
    
    public static class FtpUrlData{
    	public String ip = "";
    	public String path = "";
    	public String user = "anonymous";
    	public String pwd = "anonymous";
    	public int port = 21;
    	
    	/**
    	 * Two values count as the same server when ip, port, user and pwd all match, with null
    	 * equal only to null. The path is not compared, and a null argument gives false.
    	 */
    	public boolean isSameServer(FtpUrlData other) {
    		if(other == null) { return false; }
    		boolean ret = true;
    		ret = ret && (ip == null ? other.ip == null : ip.equals(other.ip));
    		ret = ret && (port == other.port);
    		ret = ret && (pwd == null ? other.pwd == null : pwd.equals(other.pwd));
    		ret = ret && (user == null ? other.user == null : user.equals(other.user));
    		return ret;
    	}
    }
}

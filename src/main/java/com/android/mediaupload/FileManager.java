/*
 * Static helpers that pass through to Android's Environment storage locations and list, filter or
 * delete files by path. The listing methods build a File from the given path and return null when
 * it is missing or is a plain file. Otherwise they hand the directory to listFiles or list,
 * optionally with an ExtNameFileter so only names ending in one of the given extensions come back.
 */
package com.android.mediaupload;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

public class FileManager {
	/**
	 * 根目录
	 * @return
	 */
	public static File getRootDirectory() 
	{ 
	    return Environment.getRootDirectory(); 
	} 
	
	/**
	 * eMMC 或者SD卡根目录
	 * @return
	 */
	public static File getExternalStorageDirectory() 
	{ 
	    return Environment.getExternalStorageDirectory(); 
	} 

	/**
	 * 获取指定目录的指定文件
	 * @param dir
	 * @param extNames
	 * @return
	 */
	public static File[] getFiles(String dir, String[] extNames) {
		File[] mPathFiles = null;
		File filedirectory;
		filedirectory = new File(dir);
		// A missing path or a regular file gives null, not an empty array, so callers have to
		// check for null.
		if (!filedirectory.exists() || filedirectory.isFile()) {
			return mPathFiles;
		}
		FilenameFilter extFilter = new FileManager.ExtNameFileter(extNames);
		return filedirectory.listFiles(extFilter);
	}
	
	/**
	 * 获得指定目录下的 指定的文件
	 * @param dir
	 * @param extNames
	 * @return
	 */
	public static String[] getFilesName(String dir, String[] extNames)
	{
		String[] fileNames=null;
		File file=new File(dir);
		if(!file.exists() || file.isFile()){
			return fileNames;
		}
		FilenameFilter extFilter=new FileManager.ExtNameFileter(extNames);
		return file.list(extFilter);
	}
	
	/**
	 * 获得指定目录下的 所有的文件
	 * @param dir
	 * @return
	 */
	public static File[]  getFiles(String dir)
	{
		File file=new File(dir);
		if(!file.exists() || file.isFile()){
			return null;
		}
		return file.listFiles();
	}
	
	/**
	 *  常用的存储目录
	 */
	public static File getExternalStoragePublicDirectory(String type) {
	    return Environment.getExternalStoragePublicDirectory(type); 
	}
	/**
	 * 当前的存储状态
	 * @return
	 */
	public static String getExternalStorageState()
	{
	     return Environment.getExternalStorageState();
	}
	/**
	 * 删除指定目录的指定文件
	 * @param path
	 */
	public static void deleteFile(String path)
	{
		File file=new File(path);
		// The boolean result of delete is ignored, so a deletion that does not happen goes
		// unreported.
		if(file.exists()){
			file.delete();
		}
	}
	
	//是否有指定扩展名称
	public static class ExtNameFileter implements FilenameFilter {
		String[] ext;

		public ExtNameFileter(String[] extName) {
			ext = extName;
		}

		/**
		 * Matching is case-sensitive and needs the dot: with ext {"jpg"}, "a.jpg" passes but
		 * "a.JPG" and "ajpg" do not, and a null ext rejects every name.
		 */
		public boolean accept(File dir, String name) {
			if (ext != null) {
				for (String string : ext) {
					if (name.endsWith("."+string)) {
						return true;
					}
				}
			}
			return false;
		}
	}
}

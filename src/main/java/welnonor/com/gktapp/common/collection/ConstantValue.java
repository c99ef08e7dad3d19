/*
 * Fixed folder paths for stored photos and the file extensions that may be sent.
 */
package welnonor.com.gktapp.common.collection;

import welnonor.com.gktapp.lib.PublicTools;

/**
 * Photo folders and the file types that may be sent. The folders are under PATH_BPOWER as set at
 * start-up, and end in "/".
 */
public class ConstantValue {
    /**
     * Built once, when the class is first used, so a later change to PATH_BPOWER is not picked up.
     */
    public static final String ABSOLUTEPATH = PublicTools.PATH_BPOWER + "dir_img/";
    /**
     * Subfolder of ABSOLUTEPATH, with its own trailing "/".
     */
    public static final String IMAGESPATH_TMP = ABSOLUTEPATH + "tmp/";
    /** Extensions in lower case with their dot. */
    public static final String[] ALLOW_FILETYPE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".txt",
            ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".zip", ".rar", ".mp3", ".amr",
            ".wav", ".mp4", ".3gp"};
}

/*
 * The transfer reports through this one method, passing the total first and then the current
 * count.
 */
package com.android.uct.update;

/** Progress of an FTP transfer (FtpUtils): bytes done of total. */
public interface IFtpTaskMintor {
    void taskStatus(long total, long cur);
}

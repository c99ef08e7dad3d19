/*
 * The only login callback; it also carries the account number and a service time.
 */
package com.android.uct;

/** Login result of the push-to-talk platform (0 = logged in). */
public interface IUCTLoginListener {
    int UCT_LoginCfm(int ret, String telno, long svcTime);
}

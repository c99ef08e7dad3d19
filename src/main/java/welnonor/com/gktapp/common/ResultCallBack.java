/*
 * Declares three outcomes a request can report: an access error, a failure and a success, each
 * with a message string.
 */
package welnonor.com.gktapp.common;

public interface ResultCallBack {
    void onError(String msg);         //访问错误

    void resultFail(String msg);           //失败

    void resultSuccess(String msg);           //成功
}

/*
 * Declares the same three outcomes as ResultCallBack, but failure and success carry string arrays
 * rather than a single message.
 */
package welnonor.com.gktapp.common;

public interface ResultCallBack1 {
    void onError(String msg);         //访问错误

    void resultFail(String[] msg);           //失败

    void resultSuccess(String[] msg);           //成功
}

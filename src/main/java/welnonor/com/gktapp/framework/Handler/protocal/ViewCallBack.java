/*
 * Receives a query outcome: a result with a code and message, or a failure code and message.
 */
package welnonor.com.gktapp.framework.Handler.protocal;

public interface ViewCallBack {

   void onSucceed(Object result,int code,String msg);

   void onFailure(int code,String msg);
}

/*
 * Bridges RPCExecutor results to a ViewCallBack. getFromMobileData configures the single executor
 * built in the constructor and starts it, and the executor's user message comes back through
 * onREUser. There the message code minus 100 selects the call type, and the cursor is judged as
 * success, empty or failure before the matching callback fires. The other kernel callbacks are
 * empty, so begin, progress, wait, done, error and tip events reach no caller.
 */
package welnonor.com.gktapp.framework.Handler;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

import welnonor.com.gktapp.framework.Handler.protocal.RPCInterface;
import welnonor.com.gktapp.framework.Handler.protocal.ViewCallBack;

public class RPCHandle implements BPowerKernelWaitCallback, RPCInterface {

    private ViewCallBack callBack;
    private RPCExecutor rpcExecutor;


    public RPCHandle(Activity a, ViewCallBack callBack) {
        // This handle is passed as the executor's wait callback, which is how onREUser receives
        // its messages.
        rpcExecutor = new RPCExecutor(a, this, 0);
        this.callBack = callBack;
    }
    @Override
    public Void getFromMobileData(Context ctx, int queryId, String queryText) {
        rpcExecutor.setCallType(RPCExecutor.MOBILEDATAPROVIDER);
        rpcExecutor.setQueryId(queryId);
        rpcExecutor.setQueryText(queryText);
        rpcExecutor.start();
        // Returns before the query finishes; the result arrives later through ViewCallBack.
        return null;
    }

    @Override
    public void onREBegin(BPowerRemoteExecutor executor, int code) {

    }

    @Override
    public void onREProgress(BPowerRemoteExecutor executor, int code, int progress, int total) {

    }

    @Override
    public void onREWait(BPowerRemoteExecutor executor, int code, int waitTime) {

    }

    @Override
    public void onREDone(BPowerRemoteExecutor executor, int code, BPowerPacket packet) {

    }

    @Override
    public void onREError(BPowerRemoteExecutor executor, int code, int errorCode, String errorMsg) {

    }

    @Override
    public void onREUser(BPowerRemoteExecutor executor, int what, Object data, int arg1, int arg2) {
        // For example, 101 from RPCExecutor becomes 1, the data-query call type; any other code
        // matches no case and is ignored.
        int arg = what - 100;
        switch (arg) {
            case RPCExecutor.MOBILEDATAPROVIDER:
                if (data != null && data instanceof Cursor) {
                    Cursor cursor = (Cursor) data;
                    // Rows present give onSucceed with code 0, zero rows give onFailure with code
                    // 1, and null or non-cursor data gives code -1.
                    if (cursor.getCount() > 0) {
                        callBack.onSucceed(data, 0, "加载成功!");
                    } else {
                        callBack.onFailure(1, "加载数据为空!");
                    }
                } else {
                    callBack.onFailure(-1, "加载数据失败!");
                }
                break;
        }

    }


    @Override
    public void onReTip(BPowerRemoteExecutor executor, Object data, int arg1, int arg2) {

    }
}

/*
 * Requests data by query id and text; the caller chooses the return type.
 */
package welnonor.com.gktapp.framework.Handler.protocal;

import android.content.Context;

public interface RPCInterface {

     <T> T getFromMobileData(Context ctx, int queryId, String queryText);
}

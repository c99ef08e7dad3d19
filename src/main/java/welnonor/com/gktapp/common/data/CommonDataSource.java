/*
 * Remote data operations. Three queries take an id, text and ordering and return one query's
 * result as a filled model, a cursor or JSON rows. Two SOAP calls return the response's properties
 * as strings.
 */
package welnonor.com.gktapp.common.data;

import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.common.data.model.CommonQueryModel;

import java.util.Map;

public interface CommonDataSource {
    CommonQueryModel getRemoteDatasByMDP(int queryid, String queryText, String orders);

    CommonQueryCursorModel getRemoteCursorByMDP(int queryid, String queryText, String orders);

    CommonQueryJson getJsonDatasByMDP(int queryid, String queryText, String orders);

    String[] uploadDatas_WS_default(Map<String, String> param, String methodName);

    String[] uploadDatas_WS(String nameSpace, String url,
                            Map<String, String> param, String methodName);
}

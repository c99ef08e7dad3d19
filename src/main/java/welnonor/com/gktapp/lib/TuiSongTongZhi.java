/*
 * Callback contract: implementers receive each pushed TuiSongDataItem through onTuiSongNotify.
 */
package welnonor.com.gktapp.lib;

import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;

public interface TuiSongTongZhi {   //推送通知接口
    public void onTuiSongNotify(TuiSongDataItem cTuiSongDataItem);  //推送通知处理
}

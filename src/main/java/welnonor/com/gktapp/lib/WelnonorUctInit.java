/*
 * Fills a UCTConfig for the UctApi audio/video stack in the constructor and starts the stack in
 * init. Screen resolution and bit rate are read from ClientConst when the object is built. init
 * calls do_UCTInit before do_UCTStart and catches Throwable, so any failure, errors included, is
 * only printed.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;

import bpower.mobile.lib.ClientConst;

import com.android.uct.UCTConfig;
import com.android.uct.UctApi;

public class WelnonorUctInit {

    private Context context;
    private UCTConfig cfg = new UCTConfig();

    public WelnonorUctInit(Context context) {
        this.context = context;
        cfg.uct_iSysRunType = 1;
        cfg.log_dir = "/data/data/com.test/files/";
        cfg.is_Awp_lib = 1;
        cfg.uct_use_double_thread_for_audio = 0;
        cfg.uct_echo = 1;
        cfg.uct_iSysNatTime = 1;
        cfg.uct_ucCodecCode = 3;// 音频格式
        cfg.uct_ucCodecCode_2 = 97;// 音频格式
        cfg.video_codecType = 3;// 视频格式
        cfg.video_h264codecType = 2;// 视频格式
        cfg.video_codecType = 1;
        cfg.uct_iPkgTime = 60;
        // 解码类型
        cfg.video_decode_type = 1;
        // 编码类型
        cfg.video_encode_type = 1;
        cfg.video_up_rocate = 270;
        cfg.video_up_height = ClientConst.getFenBianLvGao();
        cfg.video_up_width = ClientConst.getFenBianLvKuan();
        cfg.video_up_FrameRate = 25;
        // getMaLv is multiplied by 1000 before being stored as the upload bit rate.
        cfg.video_up_iBitRate = ClientConst.getMaLv() * 1000;
        cfg.video_port = 8096;
        cfg.video_open_front = true;// 打开前摄像头
    }

    public void init() {
        try {
            UctApi.do_UCTInit(context);
            UctApi.do_UCTStart(context, cfg, WelnonorUCTService.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

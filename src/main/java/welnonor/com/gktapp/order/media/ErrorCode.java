/*
 * Defines the integer result codes returned by the recording code and maps each to a fixed English
 * message.
 */
package welnonor.com.gktapp.order.media;

import android.content.Context;
import android.content.res.Resources;

/**
 * 错误代码
 */
public class ErrorCode {
    public static final int SUCCESS = 1000;
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;

    /**
     * Messages are literal strings, not resource lookups.
     */
    public static String getErrorInfo(Context context, int error) throws Resources.NotFoundException {
        String message;

        switch (error) {
            case E_NOSDCARD:
                message = "nosdcard";
                break;
            case E_STATE_RECODING:
                message = "state record error";
                break;
            case SUCCESS:
                message = "success";
                break;
            // E_UNKOWN and any unlisted value both end up here as unknown error.
            default:
                message = "unknown error";
                break;
        }

        return message;
    }
}

/*
 * Defines integer message codes as compile-time constants: five message levels after BPMC_NONE,
 * then per-operation families of BEG, ERROR and DONE codes. Most codes are chained from the
 * previous one by +1, while some families restart at a fixed literal, so a family's values move
 * together when its base changes. The values computed here are all distinct and range from 0 to
 * 336, so a single int identifies both the operation and its phase.
 */
package bpower.mobile.common;

public final class BPowerMsgCode
{
    /**
     * 0 marks no code; the level constants that follow are chained from GENERAL = 1.
     */
    public static final int BPMC_NONE = 0;
    //Message Levels
    public static final int BPMC_GENERAL = 1;
    /**
     * PROGRESS is 2, ERROR 3, EXCEPTION 4 and SYS_MSG 5; the START family below is derived from
     * PROGRESS.
     */
    public static final int BPMC_PROGRESS = (BPMC_GENERAL + 1);
    public static final int BPMC_ERROR = (BPMC_PROGRESS + 1);
    public static final int BPMC_EXCEPTION = (BPMC_ERROR + 1);
    public static final int BPMC_SYS_MSG = (BPMC_EXCEPTION + 1);

    //Item Messages
    public static final int BPMC_START_BEG = (BPMC_PROGRESS + 31);
    /**
     * START_BEG is PROGRESS + 31 = 33, so START and STOP occupy 33 to 38 and shift if
     * BPMC_PROGRESS is renumbered.
     */
    public static final int BPMC_START_ERROR = (BPMC_START_BEG + 1);
    public static final int BPMC_START_DONE = (BPMC_START_ERROR + 1);
    public static final int BPMC_STOP_BEG = (BPMC_START_DONE + 1);
    public static final int BPMC_STOP_ERROR = (BPMC_STOP_BEG + 1);
    public static final int BPMC_STOP_DONE = (BPMC_STOP_ERROR + 1);

    /**
     * The application start and close family begins at a literal 17 and occupies 17 to 22, below
     * the START family.
     */
    public static final int BPMC_APP_START_BEG = 17;
    public static final int BPMC_APP_START_ERROR = (BPMC_APP_START_BEG + 1);
    public static final int BPMC_APP_START_DONE = (BPMC_APP_START_ERROR + 1);
    public static final int BPMC_APP_CLOSE_BEG = (BPMC_APP_START_DONE + 1);
    public static final int BPMC_APP_CLOSE_ERROR = (BPMC_APP_CLOSE_BEG + 1);
    public static final int BPMC_APP_CLOSE_DONE = (BPMC_APP_CLOSE_ERROR + 1);

    /**
     * Delay and retry share one chain: DELAY is 130 to 132 and RETRY 133 to 135, directly after
     * LOGOUT_DONE at 129.
     */
    public static final int BPMC_DELAY_BEG = 130;
    public static final int BPMC_DELAY_ERROR = (BPMC_DELAY_BEG + 1);
    public static final int BPMC_DELAY_DONE = (BPMC_DELAY_ERROR + 1);

    public static final int BPMC_RETRY_BEG = (BPMC_DELAY_DONE + 1);
    public static final int BPMC_RETRY_ERROR = (BPMC_RETRY_BEG + 1);
    public static final int BPMC_RETRY_DONE = (BPMC_RETRY_ERROR + 1);

    /**
     * CALL, CREATE and DELETE form one chain from 65: CALL is 65 to 67, CREATE 68 to 70 and DELETE
     * 71 to 73.
     */
    public static final int BPMC_CALL_BEGG = 65;
    public static final int BPMC_CALL_ERROR = (BPMC_CALL_BEGG + 1);
    public static final int BPMC_CALL_DONE = (BPMC_CALL_ERROR + 1);
    public static final int BPMC_CREATE_BEG = (BPMC_CALL_DONE + 1);
    public static final int BPMC_CREATE_ERROR = (BPMC_CREATE_BEG + 1);
    public static final int BPMC_CREATE_DONE = (BPMC_CREATE_ERROR + 1);
    public static final int BPMC_DELETE_BEG = (BPMC_CREATE_DONE + 1);
    public static final int BPMC_DELETE_ERROR = (BPMC_DELETE_BEG + 1);
    public static final int BPMC_DELETE_DONE = (BPMC_DELETE_ERROR + 1);
    /**
     * OPEN starts a separate chain at literal 49 that runs through OPEN, CLOSE, LOAD and UNLOAD,
     * 49 to 60, ending before CALL at 65.
     */
    public static final int BPMC_OPEN_BEG = 49;
    public static final int BPMC_OPEN_ERROR = (BPMC_OPEN_BEG + 1);
    public static final int BPMC_OPEN_DONE = (BPMC_OPEN_ERROR + 1);
    public static final int BPMC_CLOSE_BEG = (BPMC_OPEN_DONE + 1);
    public static final int BPMC_CLOSE_ERROR = (BPMC_CLOSE_BEG + 1);
    public static final int BPMC_CLOSE_DONE = (BPMC_CLOSE_ERROR + 1);
    public static final int BPMC_LOAD_BEG = (BPMC_CLOSE_DONE + 1);
    /**
     * LOAD is built out of order: DONE is BEG + 2 = 57 and ERROR is DONE - 1 = 56, which gives the
     * same BEG, ERROR, DONE layout (55, 56, 57) as the other families; UNLOAD then follows DONE at
     * 58.
     */
    public static final int BPMC_LOAD_DONE = (BPMC_LOAD_BEG + 2);
    public static final int BPMC_LOAD_ERROR = BPMC_LOAD_DONE - 1;
    public static final int BPMC_UNLOAD_BEG = (BPMC_LOAD_DONE + 1);
    public static final int BPMC_UNLOAD_ERROR = (BPMC_UNLOAD_BEG + 1);
    public static final int BPMC_UNLOAD_DONE = (BPMC_UNLOAD_ERROR + 1);
    /**
     * READ jumps +37 from UNLOAD_DONE (60) to 97, and the chain continues by +1 through WRITE,
     * SEEK, CLEAR, ABORT, ENABLE, DISABLE, LOCK, UNLOCK, LOGIN and LOGOUT, ending at 129.
     * Inserting a code anywhere in this chain moves LOGOUT_DONE onto DELAY_BEG at 130.
     */
    public static final int BPMC_READ_BEG = (BPMC_UNLOAD_DONE + 37);
    public static final int BPMC_READ_ERROR = (BPMC_READ_BEG + 1);
    public static final int BPMC_READ_DONE = (BPMC_READ_ERROR + 1);
    public static final int BPMC_WRITE_BEG = (BPMC_READ_DONE + 1);
    public static final int BPMC_WRITE_ERROR = (BPMC_WRITE_BEG + 1);
    public static final int BPMC_WRITE_DONE = (BPMC_WRITE_ERROR + 1);
    public static final int BPMC_SEEK_BEG = (BPMC_WRITE_DONE + 1);
    public static final int BPMC_SEEK_ERROR = (BPMC_SEEK_BEG + 1);
    public static final int BPMC_SEEK_DONE = (BPMC_SEEK_ERROR + 1);
    public static final int BPMC_CLEAR_BEG = (BPMC_SEEK_DONE + 1);
    public static final int BPMC_CLEAR_ERROR = (BPMC_CLEAR_BEG + 1);
    public static final int BPMC_CLEAR_DONE = (BPMC_CLEAR_ERROR + 1);
    public static final int BPMC_ABORT_BEG = (BPMC_CLEAR_DONE + 1);
    public static final int BPMC_ABORT_ERROR = (BPMC_ABORT_BEG + 1);
    public static final int BPMC_ABORT_DONE = (BPMC_ABORT_ERROR + 1);
    public static final int BPMC_ENABLE_BEG = (BPMC_ABORT_DONE + 1);
    public static final int BPMC_ENABLE_ERROR = (BPMC_ENABLE_BEG + 1);
    public static final int BPMC_ENABLE_DONE = (BPMC_ENABLE_ERROR + 1);
    public static final int BPMC_DISABLE_BEG = (BPMC_ENABLE_DONE + 1);
    /**
     * DISABLE_DONE (117) is derived from BPMC_DISALBE_ERROR (116), so renaming that constant means
     * updating this line too.
     */
    public static final int BPMC_DISALBE_ERROR = (BPMC_DISABLE_BEG + 1);
    public static final int BPMC_DISABLE_DONE = (BPMC_DISALBE_ERROR + 1);

    public static final int BPMC_LOCK_BEG = (BPMC_DISABLE_DONE + 1);
    public static final int BPMC_LOCK_ERROR = (BPMC_LOCK_BEG + 1);
    public static final int BPMC_LOCK_DONE = (BPMC_LOCK_ERROR + 1);

    public static final int BPMC_UNLOCK_BEG = (BPMC_LOCK_DONE + 1);
    public static final int BPMC_UNLOCK_ERROR = (BPMC_UNLOCK_BEG + 1);
    public static final int BPMC_UNLOCK_DONE = (BPMC_UNLOCK_ERROR + 1);

    public static final int BPMC_LOGIN_BEG = (BPMC_UNLOCK_DONE + 1);
    public static final int BPMC_LOGIN_ERROR = (BPMC_LOGIN_BEG + 1);
    public static final int BPMC_LOGIN_DONE = (BPMC_LOGIN_ERROR + 1);

    public static final int BPMC_LOGOUT_BEG = (BPMC_LOGIN_DONE + 1);
    public static final int BPMC_LOGOUT_ERROR = (BPMC_LOGOUT_BEG + 1);
    public static final int BPMC_LOGOUT_DONE = (BPMC_LOGOUT_ERROR + 1);

    /**
     * PROCESS and WATCH chain from literal 81: PROCESS is 81 to 83, WATCH 84 to 86, and WATCH_FREE
     * at 87 is a fourth WATCH code.
     */
    public static final int BPMC_PROCESS_BEG = 81;
    public static final int BPMC_PROCESS_ERROR = (BPMC_PROCESS_BEG + 1);
    public static final int BPMC_PROCESS_DONE = (BPMC_PROCESS_ERROR + 1);
    public static final int BPMC_WATCH_BEG = (BPMC_PROCESS_DONE + 1);
    public static final int BPMC_WATCH_ERROR = (BPMC_WATCH_BEG + 1);
    public static final int BPMC_WATCH_DONE = (BPMC_WATCH_ERROR + 1);
    public static final int BPMC_WATCH_FREE = (BPMC_WATCH_DONE + 1);

    /**
     * SEARCH_BEG is WATCH_FREE + 49 = 136, right after RETRY_DONE at 135, and uses NOT_FOUND and
     * FOUND (137, 138) in place of ERROR and DONE.
     */
    public static final int BPMC_SEARCH_BEG = (BPMC_WATCH_FREE + 49);
    public static final int BPMC_SEARCH_NOT_FOUND = (BPMC_SEARCH_BEG + 1);
    public static final int BPMC_SEARCH_FOUND = (BPMC_SEARCH_NOT_FOUND + 1);

    //BPower Messages
    public static final int BPMC_CONNECT_BEG = 273;
    /**
     * CONNECT is 273 to 275, REDIRECT at 276 sits between CONNECT and DISCONNECT, and DISCONNECT
     * is 277 to 279.
     */
    public static final int BPMC_CONNECT_ERROR = (BPMC_CONNECT_BEG + 1);
    public static final int BPMC_CONNECT_DONE = (BPMC_CONNECT_ERROR + 1);
    public static final int BPMC_REDIRECT = (BPMC_CONNECT_DONE + 1);
    public static final int BPMC_DISCONNECT_BEG = (BPMC_REDIRECT + 1);
    public static final int BPMC_DISCONNECT_ERROR = (BPMC_DISCONNECT_BEG + 1);
    public static final int BPMC_DISCONNECT_DONE = (BPMC_DISCONNECT_ERROR + 1);

    /**
     * DIAL uses literal 257, so it lies below CONNECT (273) even though it is declared after it.
     */
    public static final int BPMC_DIAL_BEG = 257;
    public static final int BPMC_DIAL_ERROR = (BPMC_DIAL_BEG + 1);
    public static final int BPMC_DIAL_DONE = (BPMC_DIAL_ERROR + 1);

    /**
     * AUTHORIZE occupies 289 to 291.
     */
    public static final int BPMC_AUTHORIZE_BEG = 289;
    public static final int BPMC_AUTHORIZE_ERROR = (BPMC_AUTHORIZE_BEG + 1);
    public static final int BPMC_AUTHORIZE_DONE = (BPMC_AUTHORIZE_ERROR + 1);

    /**
     * INCOME_DATA is 320 and anchors the receive codes that follow.
     */
    public static final int BPMC_INCOME_DATA = 320;

    /**
     * The receive codes are not contiguous: RECEIVE_BEG is 321 and RECEIVING 325, and ERROR, DONE
     * and SKIPPED follow RECEIVING at 326, 327 and 328, so 322 to 324 are not used in this file.
     */
    public static final int BPMC_RECEIVING = (BPMC_INCOME_DATA + 5);
    public static final int BPMC_RECEIVE_BEG = BPMC_INCOME_DATA + 1;
    public static final int BPMC_RECEIVE_ERROR = (BPMC_RECEIVING + 1);
    public static final int BPMC_RECEIVE_DONE = (BPMC_RECEIVE_ERROR + 1);
    public static final int BPMC_RECEIVE_SKIPPED = (BPMC_RECEIVE_DONE + 1);

    /**
     * Data query, insert, update and delete chain from 161: DQUERY is 161 to 163, DINS 164 to 166,
     * DUPD 167 to 169 and DDEL 170 to 172.
     */
    public static final int BPMC_DQUERY_BEG = 161;
    public static final int BPMC_DQUERY_ERROR = (BPMC_DQUERY_BEG + 1);
    public static final int BPMC_DQUERY_DONE = (BPMC_DQUERY_ERROR + 1);
    public static final int BPMC_DINS_BEG = (BPMC_DQUERY_DONE + 1);
    public static final int BPMC_DINS_ERROR = (BPMC_DINS_BEG + 1);
    public static final int BPMC_DINS_DONE = (BPMC_DINS_ERROR + 1);
    public static final int BPMC_DUPD_BEG = (BPMC_DINS_DONE + 1);
    public static final int BPMC_DUPD_ERROR = (BPMC_DUPD_BEG + 1);
    public static final int BPMC_DUPD_DONE = (BPMC_DUPD_ERROR + 1);
    public static final int BPMC_DDEL_BEG = (BPMC_DUPD_DONE + 1);
    public static final int BPMC_DDEL_ERROR = (BPMC_DDEL_BEG + 1);
    public static final int BPMC_DDEL_DONE = (BPMC_DDEL_ERROR + 1);

    /**
     * The send family is anchored on SENDING (306): SEND_BEG is one below at 305, followed by
     * SEND_ERROR 307, SENT_DONE 308 and SEND_SKIPPED 309.
     */
    public static final int BPMC_SENDING = 306;
    public static final int BPMC_SEND_BEG = (BPMC_SENDING - 1);
    public static final int BPMC_SEND_ERROR = (BPMC_SENDING + 1);
    public static final int BPMC_SENT_DONE = (BPMC_SEND_ERROR + 1);
    public static final int BPMC_SEND_SKIPPED = (BPMC_SENT_DONE + 1);


    /**
     * SEND_SKIPPED + 27 = 336, the largest code in this file.
     */
    public static final int BPMC_SEND_HEARTBEAT = (BPMC_SEND_SKIPPED + 27);

}

package welnonor.com.gktapp.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import start.StartApp;

/** The query repository that the screens and the message sync share. */
@RunWith(RobolectricTestRunner.class)
public class CommonRepositoryTest {

    /** The message sync reads its rows after the query returned; another screen's query may come between. */
    @Test
    public void rowsStayReadableWhenTheNextQueryReplacesTheLocalTable() throws Exception {
        try (BPowerStandInServer server = new BPowerStandInServer(0, new File("stubs/server/bpower"))) {
            StartApp.logIn(StartApp.startKernel(server.getPort()), StartApp.SEEDED_IMSI);
            // The cursor for query 10183 is kept but deliberately not read before the next call.
            Cursor messages = CommonRepository.getInstance().getRemoteCursorByMDP(10183, "userid=1004,messageid=0", null).getCursor();
            // This query runs between getting the cursor and reading it. If every query reused one
            // local table, it would replace the rows behind messages and the reads below would
            // fail.
            CommonRepository.getInstance().getRemoteCursorByMDP(10011, "1003", null); // the user's grid, for another screen
            assertTrue(messages.moveToFirst());
            assertEquals("西门消防通道请再查一次", messages.getString(messages.getColumnIndex("内容")));
        } finally {
            ClientKernel.finish();
        }
    }
}

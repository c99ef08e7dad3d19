package welnonor.com.gktapp.caiji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import soap.SoapStandIn;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.lib.PublicTools;

/** The web-service token: login with params.json's account, then the token check both ways. */
@RunWith(RobolectricTestRunner.class)
public class AccountToolsTest {
    private SoapStandIn server;
    /**
     * A one-element array, so the lambda and the anonymous callbacks, which may only capture
     * effectively final variables, can still hand their result back to the test.
     */
    private final String[][] reply = new String[1][];

    @Before
    public void start() throws Exception {
        new File(PublicTools.PATH_BPOWER + "params.json").delete(); // the bundled params.json is meant
        server = SoapStandIn.open(54081, new File("stubs/server/bpower"));
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void loginGivesATokenThatChecksAndAForeignTokenFails() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AccountTools.getInstance().loadParams(act));
        AccountTools.getInstance().loginForToken(act, null, null, results -> reply[0] = results, false);
        await();
        // The login reply carries a status first, "0" here for success, and the token second; the
        // token must equal the value the login put into PublicTools.WSERVICETOKEN.
        assertEquals("0", reply[0][0]);
        assertEquals(reply[0][1], PublicTools.WSERVICETOKEN);

        check(act, PublicTools.WSERVICETOKEN);
        assertEquals("ok", reply[0][0]);
        check(act, "not-a-token");
        // A token the server does not accept comes back through resultFail, with "2" as its first
        // element.
        assertEquals("2", reply[0][0]);
    }

    /**
     * Maps the three callback outcomes onto reply[0] so they can be told apart by the first
     * element: success becomes the single marker "ok", failure keeps the server's array, and an
     * error keeps its message.
     */
    private void check(Activity act, String token) throws Exception {
        AccountTools.getInstance().isValidateToken(act, token, new ResultCallBack1() {
            @Override
            public void resultSuccess(String[] result) {
                reply[0] = new String[]{"ok"};
            }

            @Override
            public void resultFail(String[] result) {
                reply[0] = result;
            }

            @Override
            public void onError(String e) {
                reply[0] = new String[]{e};
            }
        });
        await();
    }

    private void await() throws Exception {
        reply[0] = null;
        // Waits at most 100 rounds of 50 ms, about 5 seconds, and leaves as soon as a callback has
        // written the slot. On timeout reply[0] stays null, and the caller's next index into it
        // throws.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}

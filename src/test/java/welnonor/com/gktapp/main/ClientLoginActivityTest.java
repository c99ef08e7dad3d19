package welnonor.com.gktapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientKernel;
import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The start: login screen, login against the stand-in server, main menu (host part: StartApp). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class ClientLoginActivityTest {

    private Closeable standIns;
    /**
     * shadowOf(app) keeps a queue of started activities; getNextStartedActivity removes each entry
     * as it is read, so each started intent can be taken only once.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standIns = StartApp.startStandIns();
    }

    @After
    public void tearDown() throws Exception {
        standIns.close();
    }

    /**
     * Sets the phone identity before launching, then taps login inside homeWebView and returns at
     * once; callers wait for the outcome themselves.
     */
    private ClientLoginActivity login(String imsi) throws Exception {
        StartApp.playPhone(imsi);
        ClientLoginActivity login = (ClientLoginActivity) StartApp.launch();
        StartApp.tapLogin(login, R.id.homeWebView);
        return login;
    }

    @Test
    public void launcherShowsLoginPageAndStartsKernel() throws Exception {
        StartApp.playPhone(StartApp.SEEDED_IMSI);
        ClientLoginActivity login = (ClientLoginActivity) StartApp.launch();
        WebView web = (WebView) login.findViewById(R.id.homeWebView);
        // The login screen is the bundled HTML page, with a JavaScript interface registered under
        // the name loginObject.
        assertEquals("file:///android_asset/html/login.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("loginObject"));
        // the kernel service the screen started by its action created the kernel
        assertNotNull(ClientKernel.getKernel());
    }

    @Test
    public void seededPhoneReachesMainMenuAndOpensModule() throws Exception {
        ClientLoginActivity login = login(StartApp.SEEDED_IMSI);
        final Intent[] next = new Intent[1];
        // Polls, because the main activity is started only after the asynchronous login reply
        // arrives.
        assertTrue(StartApp.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        assertEquals(ClientMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Once it has started the main menu, the login screen finishes itself.
        assertTrue(login.isFinishing());

        ClientMainActivity main = (ClientMainActivity) StartApp.startActivity(next[0]);
        // functionList.txt ∩ the modules the stand-in grants, in file order
        assertEquals(35, main.getAuth_func_list().size());
        assertEquals("w020001", main.getAuth_func_list().get(0).getCode());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycleview);
        // The grid is measured and laid out at 480x800 so the RecyclerView creates view holders;
        // without this, findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // position 0 is the title of the group 日常工作, 1 its first module
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent module = shadowOf(app).getNextStartedActivity();
        // The module is opened by an intent whose action names its activity class, with the module
        // code passed as the WorkID extra.
        assertEquals("welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity", module.getAction());
        assertEquals("w020001", module.getStringExtra("WorkID"));
    }

    @Test
    public void aboutsHotlineLinkStartsACallToTheHotline() throws Exception {
        StartApp.playPhone(StartApp.SEEDED_IMSI);
        Activity main = StartApp.openMain(StartApp.launch());
        main.findViewById(R.id.aboutUS_rlt).performClick(); // 关于
        WebView web = (WebView) StartApp.startActivity(shadowOf(app).getNextStartedActivity()).findViewById(R.id.guanyuWebView);
        String page;
        // Cutting the asset URL prefix from the last loaded URL gives the asset path, so the test
        // reads the same HTML the WebView shows.
        try (InputStream in = app.getAssets().open(shadowOf(web).getLastLoadedUrl().substring("file:///android_asset/".length()))) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the page's first tel: link as written, so the number in the page itself is what
        // gets checked against THIS_APP_HOTLINE.
        Matcher link = Pattern.compile("<a href=\"(tel:[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        // A true result means the WebViewClient handled the link itself, starting the view intent
        // checked below instead of loading the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1))); // the page's link, followed
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:" + BPowerSystemParameters.THIS_APP_HOTLINE, call.getDataString());
    }

    @Test
    public void phoneWithoutSimIsToldTheHotline() throws Exception {
        // A null identity plays a phone without a SIM card.
        login(null);
        assertTrue(StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The exact text is asserted, so any change to the message wording or the hotline must be
        // mirrored here.
        assertEquals("您可能没有插入SIM卡，请正确插入，再重试.\n\n技术支持热线: 000-0000000",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void unknownPhoneStaysOnLoginScreenUntilBound() throws Exception {
        ClientLoginActivity login = login("460009999999999");
        // the server's answer leads to the prompt to bind this phone to a user by name and phone number
        assertTrue(StartApp.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // The kernel keeps the server's error text, which can still be read after the login has
        // failed.
        assertEquals("无此用户或登录密码不正确", ClientKernel.getKernel().getLastError());
        assertFalse(login.isFinishing());
        // No activity was started, so the user is still on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the input dialog opened by the confirm button exists before it is fetched as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input dialog's custom view holds a LinearLayout whose first two children are the
        // name field and the phone field, in that order; the test depends on this layout.
        LinearLayout fields = (LinearLayout) ((FrameLayout) input.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("lisi");
        ((EditText) fields.getChildAt(1)).setText("13800000002");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the binding continues the login, and the test passes once the main activity
        // is started.
        assertTrue(StartApp.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                return next != null && ClientMainActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }));
        assertEquals("1004", ClientKernel.getKernel().getUserNum());
    }
}

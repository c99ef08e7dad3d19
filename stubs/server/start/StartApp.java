/*
 * The start command (README): runs the app on this machine with Robolectric as the host. It starts
 * the stand-ins on loopback (BPower server, web-service stand-in, update host on 54080, where the
 * string version_info_url points, fire service on 54081, where the string fire_accept_url points,
 * map tile host, where the setting e511map.tilehost points, the map web service's geocoder, where the phone's
 * HTTP proxy setting points), writes the phone's settings that point the app at them
 * (<storage>/bpowergkt/bpower.xml and params.json), plays a phone with a SIM, a mounted SD card and
 * GPS on (and its camera, playCamera), launches the manifest's launcher activity, starts the services it asks for, and saves
 * what it shows as target/start-login.png; then taps the page's login and saves the main menu as
 * target/start-main.png. The tests of the start use the same host part.
 * Run: mvn -B test -Dtest=StartApp  (surefire runs it as a Robolectric test; it is named so that a plain
 * mvn test leaves it out). The pictures are drawn with -Drobolectric.graphicsMode=NATIVE, which
 * Robolectric's native library serves on x86 Linux only; without it (as on Arm) they are blank.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import bpower.mobile.lib.ClientConst;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerRPCExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import com.android.uct.service.UctSvcApi;
import geocoder.GeocoderStandIn;
import soap.SoapStandIn;
import tilehost.TileHostStandIn;
import updatehost.UpdateHostStandIn;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.main.adapter.CustomAdapter;
import welnonor.com.gktapp.main.bean.FunctionItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class StartApp
{
    /** The seeded phone of 张三 (stubs/server/bpower/seed.sql). */
    public static final String SEEDED_IMSI = "460001234567890";
    static final File DATA = new File("stubs/server/bpower");

    /** The uncaught-exception handler before the kernel installed its own (which ends the process). */
    private static Thread.UncaughtExceptionHandler s_cHostHandler;
    /** The activities started in this process. */
    private static final List<ActivityController<? extends Activity>> s_cActivities = new ArrayList<>();
    /** The services started in this process. */
    private static final List<ServiceController<? extends Service>> s_cServices = new ArrayList<>();
    /** The BPower stand-in that startStandIns started; the web-service stand-in works on its database. */
    private static BPowerStandInServer s_cServer;

    static
    {
        // the phone's SAX parser (reports local names) for the app's javax.xml.parsers users
        System.setProperty("javax.xml.parsers.SAXParserFactory", PhoneSaxParserFactory.class.getName());
    }

    /**
     * The BPower server, the web-service stand-in and the geocoder on free ports, and the phone's settings pointing at
     * them (the geocoder as the HTTP proxy: the app keeps the map web service's address; loopback is not proxied).
     */
    public static Closeable startStandIns() throws Exception
    {
        // a new process: nothing of an earlier one (a kernel, its crash handler) is left
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof BPowerKernel)
            Thread.setDefaultUncaughtExceptionHandler(null);
        s_cHostHandler = Thread.getDefaultUncaughtExceptionHandler();
        endProcess();
        final BPowerStandInServer cServer = s_cServer = new BPowerStandInServer(0, DATA);
        int nSoapPort;
        try (ServerSocket cFree = new ServerSocket(0))
        {
            nSoapPort = cFree.getLocalPort();
        }
        final SoapStandIn cSoap = new SoapStandIn(nSoapPort, cServer.getDB()); // one database: what is sent over SOAP is what the queries read
        UctSvcApi.loadDirectory(cServer.getDB()); // the push-to-talk engine's accounts and groups are the server's
        final GeocoderStandIn cGeocoder = new GeocoderStandIn(0, cServer.getDB());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cGeocoder.getPort()));
        write(ClientConst.BPOWER_CONFIG, "<bpower><server ip=\"127.0.0.1\" port=\"" + cServer.getPort() + "\" /></bpower>");
        write(PublicTools.PATH_BPOWER + "params.json", "[{\"webServiceFinalURL\":\"http://127.0.0.1:" + nSoapPort
                + "/EventService.asmx\",\"webServiceNSURL\":\"http://tempuri.org/\",\"webServiceURL\":\"http://127.0.0.1:" + nSoapPort
                + "/\",\"webServiceUser\":\"zhangsan\","
                + "\"webServicePassword\":\"123456\",\"retryCount\":3}]");
        return new Closeable()
        {
            public void close() throws IOException
            {
                endProcess();
                cServer.close();
                cSoap.close();
                cGeocoder.close();
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        };
    }

    /** The BPower stand-in that the last startStandIns started (its database, its typed notices). */
    public static BPowerStandInServer server()
    {
        return s_cServer;
    }

    /** The fire service on the stand-ins' database, on port 54081, where the string fire_accept_url points. */
    public static Closeable startFireService() throws IOException
    {
        return new SoapStandIn(54081, s_cServer.getDB());
    }

    /** The first column of the first row that this query finds in the running stand-ins' database, or null. */
    public static String dbValue(String sSQL) throws SQLException
    {
        try (Statement st = s_cServer.getDB().createStatement(); ResultSet rs = st.executeQuery(sSQL))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The end of the app's process (its exit kills it): the kernel stops and goes with the process, with its crash handler. */
    public static void endProcess()
    {
        Thread.setDefaultUncaughtExceptionHandler(s_cHostHandler);
        for (ActivityController<? extends Activity> c : s_cActivities)
        {
            try
            {
                c.pause().stop().destroy();
            }
            catch (RuntimeException e)
            {
                // already finished and destroyed
            }
        }
        s_cActivities.clear();
        for (ServiceController<? extends Service> c : s_cServices)
            c.destroy(); // with them the timers they run, which would go on calling the next kernel
        s_cServices.clear();
        try
        {
            // the app's query repository, which keeps an executor of the ended kernel
            java.lang.reflect.Constructor<CommonRepository> cNew = CommonRepository.class.getDeclaredConstructor();
            cNew.setAccessible(true);
            java.lang.reflect.Field f = CommonRepository.class.getDeclaredField("sCommonRepository");
            f.setAccessible(true);
            f.set(null, cNew.newInstance());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        if (ClientKernel.getKernel() == null)
            return;
        ClientKernel.finish();
        try
        {
            java.lang.reflect.Field f = ClientKernel.class.getDeclaredField("m_Kernel");
            f.setAccessible(true);
            f.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void write(String sPath, String sText) throws IOException
    {
        File cFile = new File(sPath);
        cFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cFile))
        {
            out.write(sText.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A phone with this SIM, its SD card mounted and GPS on, the permissions granted. */
    public static void playPhone(String sIMSI)
    {
        Application cApp = RuntimeEnvironment.getApplication();
        shadowOf(cApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) cApp.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(sIMSI);
        shadowOf((LocationManager) cApp.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The phone's GPS reports this fix, at this hour of its clock, so that fixes at other hours each reach the app. */
    public static void playFix(double dLng, double dLat, int nHour)
    {
        Location cFix = new Location(LocationManager.GPS_PROVIDER);
        cFix.setLatitude(dLat);
        cFix.setLongitude(dLng);
        cFix.setTime(System.currentTimeMillis());
        cFix.setElapsedRealtimeNanos(Duration.ofHours(nHour).toNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(cFix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture as the phone's camera takes it: a 640×480 JPEG at this path. */
    public static void takePicture(String sPath) throws IOException
    {
        Bitmap cPicture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        cPicture.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(sPath))
        {
            cPicture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The phone's camera: takes the capture intent the activity started, writes a picture where its EXTRA_OUTPUT points and returns RESULT_OK. */
    public static void playCamera(Activity cActivity) throws IOException
    {
        Intent cShot = shadowOf(cActivity).getNextStartedActivityForResult().intent;
        takePicture(((Uri) cShot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(cActivity).receiveResult(cShot, Activity.RESULT_OK, null);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, then the services it asked for. */
    public static Activity launch() throws Exception
    {
        Application cApp = RuntimeEnvironment.getApplication();
        Intent cMain = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(cApp.getPackageName());
        ResolveInfo cInfo = cApp.getPackageManager().queryIntentActivities(cMain, 0).get(0);
        return startActivity(cMain.setClassName(cApp, cInfo.activityInfo.name));
    }

    /** Starts the activity that an intent the app started names or resolves to, then the services it asked for. */
    public static Activity startActivity(Intent cIntent) throws Exception
    {
        if (cIntent.getComponent() == null)
        {
            Application cApp = RuntimeEnvironment.getApplication();
            ResolveInfo cInfo = cApp.getPackageManager().resolveActivity(cIntent, 0);
            if (cInfo == null)
                throw new AssertionError("no screen answers " + cIntent);
            cIntent.setClassName(cApp, cInfo.activityInfo.name);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(cIntent.getComponent().getClassName()).asSubclass(Activity.class), cIntent);
        s_cActivities.add(c);
        c.setup();
        startServices();
        return c.get();
    }

    /** The host's part for startService: each service the app started is created and started. */
    @SuppressWarnings("deprecation")
    public static void startServices() throws Exception
    {
        Application cApp = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(cApp).getNextStartedService()) != null; )
        {
            ResolveInfo cInfo = cApp.getPackageManager().resolveService(i, 0);
            if (cInfo != null)
                s_cServices.add(Robolectric.buildService(Class.forName(cInfo.serviceInfo.name).asSubclass(Service.class), i)
                        .create().startCommand(0, 1));
        }
    }

    /** What the login page's button does: the bridge "loginObject" of the page's web view. */
    public static void tapLogin(Activity cLogin, int nWebViewId) throws Exception
    {
        Object cBridge = shadowOf((WebView) cLogin.findViewById(nWebViewId)).getJavascriptInterface("loginObject");
        cBridge.getClass().getMethod("webviewLogin").invoke(cBridge);
    }

    /** Taps the login page's button and starts the main screen that the login opens. */
    public static Activity openMain(Activity cLogin) throws Exception
    {
        tapLogin(cLogin, welnonor.com.gktapp.R.id.homeWebView);
        final Intent[] cNext = new Intent[1];
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                cNext[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return cNext[0] != null && cNext[0].getComponent() != null;
            }
        });
        if (cNext[0] == null)
            throw new AssertionError("login did not open the main screen");
        return startActivity(cNext[0]);
    }

    /** A user's way to a module: the phone with this SIM starts the app, logs in and taps the menu's tile of the module. */
    public static Activity openModule(String sIMSI, String sCode) throws Exception
    {
        playPhone(sIMSI);
        return openTile(openMain(launch()), sCode);
    }

    /** Taps the main screen's tile of a module and starts the screen it opens. */
    public static Activity openTile(Activity cMain, String sCode) throws Exception
    {
        tile(cMain, sCode).performClick();
        // a copy: the tapped intent stays as the menu asked, so a result can be handed back for it
        return startActivity(new Intent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    /** The main screen's tile of a module, as the menu draws it now. */
    public static View tile(Activity cMain, String sCode)
    {
        RecyclerView cGrid = (RecyclerView) cMain.findViewById(welnonor.com.gktapp.R.id.recycleview);
        cGrid.measure(0, 0);
        cGrid.layout(0, 0, 480, 4000);
        for (Map.Entry<Integer, FunctionItem> e : ((CustomAdapter) cGrid.getAdapter()).getItemMap().entrySet())
            if (sCode.equals(e.getValue().getCode()))
                return cGrid.findViewHolderForAdapterPosition(e.getKey()).itemView;
        throw new AssertionError("no tile " + sCode);
    }

    /** Runs the main looper (its clock with the real one) until done, for at most 30 s. */
    public static boolean idleUntil(Callable<Boolean> cDone) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            if (cDone.call())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return false;
    }

    /** Runs what is due on the main looper (its clock stands still) until done, for at most 30 s; fails if not done. */
    public static void waitUntil(Callable<Boolean> cDone) throws Exception
    {
        for (int i = 0; i < 300 && !cDone.call(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        if (!cDone.call())
            throw new AssertionError("timed out");
    }

    /** The kernel as the login screen makes it, started and pointed at the stand-in BPower server on this port. */
    public static BPowerKernel startKernel(int nPort) throws Exception
    {
        ClientKernel.finish();
        // a kernel started again shares its communication state with the threads of its last run: they end first
        waitUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (StackTraceElement[] s : Thread.getAllStackTraces().values())
                    for (StackTraceElement e : s)
                        if (e.getClassName().startsWith("bpower.mobile.rpc.BPowerRPC"))
                            return false;
                return true;
            }
        });
        ClientKernel.setAppContext(RuntimeEnvironment.getApplication());
        ClientKernel.setMainActivity(Robolectric.buildActivity(Activity.class).get());
        ClientKernel.init();
        BPowerKernel cKernel = ClientKernel.getKernel();
        // the host first: a reconnect that a screen's thread asked for after the last stop goes to this server
        cKernel.getSysParams().setConnectHost("127.0.0.1," + nPort);
        cKernel.start(); // a kernel that an earlier test stopped stays in ClientKernel
        cKernel.notifyConnect();
        return cKernel;
    }

    /** Logs the kernel in as the phone with this SIM, as the login screen does, and waits until it is. */
    public static void logIn(final BPowerKernel cKernel, String sIMSI) throws Exception
    {
        cKernel.login(1, 0, "", "", "IMSI=" + sIMSI + ";ClientVer=1.0;OS=Android;型号=x;OSVer=15", 32, new BPowerRPCExecutor(cKernel, null));
        waitUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return cKernel.isLogined();
            }
        });
    }

    /** The first view below v (v included) of this type, with this text if one is given. */
    public static <T extends View> T find(View v, Class<T> cType, String sText)
    {
        if (cType.isInstance(v) && (sText == null || sText.equals(((TextView) v).getText().toString())))
            return cType.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            T cFound = find(((ViewGroup) v).getChildAt(i), cType, sText);
            if (cFound != null)
                return cFound;
        }
        return null;
    }

    static void screenshot(Activity cActivity, String sFile) throws IOException
    {
        View cRoot = cActivity.getWindow().getDecorView();
        Bitmap cBmp = Bitmap.createBitmap(Math.max(cRoot.getWidth(), 1), Math.max(cRoot.getHeight(), 1), Bitmap.Config.ARGB_8888);
        cRoot.draw(new Canvas(cBmp));
        new File(sFile).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sFile))
        {
            cBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + sFile);
    }

    @Test
    public void run() throws Exception
    {
        UpdateHostStandIn cUpdate = new UpdateHostStandIn(54080, new File("stubs/server/updatehost"));
        cUpdate.start();
        TileHostStandIn cTiles = new TileHostStandIn(0);
        cTiles.start();
        System.setProperty("e511map.tilehost", cTiles.getHost());
        try (Closeable c = startStandIns(); Closeable cFire = startFireService())
        {
            playPhone(SEEDED_IMSI);
            final Activity cLogin = launch();
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(cLogin, "target/start-login.png");
            Activity cMain = openMain(cLogin);
            for (int i = 0; i < 30; i++)
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            screenshot(cMain, "target/start-main.png");
        }
        finally
        {
            cUpdate.stop();
            cTiles.stop();
        }
    }
}

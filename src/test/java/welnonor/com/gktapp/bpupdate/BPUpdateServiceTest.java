/*
 * Drives BPUpdateService against an UpdateHostStandIn that serves a temporary folder holding one
 * package, demo.txt, and checks a whole update run: the INI and version list are fetched, the file
 * is downloaded with a ranged GET and installed into the install folder, and the next run offers
 * nothing. start copies the served autoupdate.ini to the install folder and starts the service
 * with settings, workmode and installdir extras. waitFor then polls the service state while
 * draining the main looper. Other tests cover resuming a partial download, the confirm mode's
 * BPUpdate1 screen, both startBPUpdate overloads, and the check started from the main screen's
 * settings page.
 */
package welnonor.com.gktapp.bpupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;

import bpower.mobile.lib.BPUpdateInterface;
import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import updatehost.UpdateHostStandIn;

/** The updater against the update host stand-in: check, download (size and CRC), install, resume. */
@RunWith(RobolectricTestRunner.class)
public class BPUpdateServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The package body served as files/demo.txt; installed files are compared byte for byte with
	 * it, and brokenDownloadIsResumed seeds its first 20 bytes as a partial download.
	 */
	private final byte[] m_Package = "version 2 of a file the updater keeps in the install folder\n".getBytes(StandardCharsets.UTF_8);
	private UpdateHostStandIn m_Host;
	private File m_InstallDir;

	@Before
	public void setUp() throws Exception {
		File data = tmp.newFolder("host");
		new File(data, "files").mkdir();
		Files.write(new File(data, "files/demo.txt").toPath(), m_Package);
		// The host's package list has one entry, for demo.txt, whose body sits under files/ in the
		// same folder.
		Files.write(new File(data, "packages.txt").toPath(), "demo.txt||2||\n".getBytes(StandardCharsets.UTF_8));
		m_Host = new UpdateHostStandIn(0, data);
		m_Host.start();
		// A fresh install folder for each test; the local INI copy, the _download folder and the
		// installed files all end up here.
		m_InstallDir = tmp.newFolder("install");
	}

	@After
	public void tearDown() {
		// A new host is built in setUp for every test, so each test gets its own request log;
		// stopping it here frees it before the next one starts.
		m_Host.stop();
	}

	/** Starts the updater with the INI the host serves. */
	private ServiceController<BPUpdateService> start(String workMode) throws Exception {
		File ini = new File(m_InstallDir, "autoupdate.ini");
		// The INI is fetched over HTTP rather than copied on disk, so the host logs GET
		// /autoupdate.ini at the start of every run; the second run of the first test expects that
		// entry first.
		try (InputStream is = new URL(m_Host.getBaseUrl() + "autoupdate.ini").openStream()) {
			Files.copy(is, ini.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent intent = new Intent();
		// settings points at the local INI copy, workmode is auto or confirm, and installdir is
		// the folder the files are installed into.
		intent.putExtra("settings", ini.getAbsolutePath());
		intent.putExtra("workmode", workMode);
		intent.putExtra("installdir", m_InstallDir.getAbsolutePath());
		// create and startCommand run onCreate and onStartCommand on the test thread; the update
		// itself goes on in the service's worker, which is why callers poll with waitFor.
		return Robolectric.buildService(BPUpdateService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls every 50 ms for up to 30 s until the service is in state or in BPUPDATE_STATE_ERROR,
	 * draining the main looper on each round so work posted there can run.
	 */
	private BPUpdateStatus waitFor(BPUpdateService service, int state) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (service.getState() != state && service.getState() != BPUpdateService.BPUPDATE_STATE_ERROR
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		BPUpdateStatus status = service.getStatus();
		// The service's last error text is the assertion message, so a run that ended in error or
		// timed out fails showing why.
		assertEquals(status.m_sLastErrorText, state, status.m_nState);
		return status;
	}

	/** Runs the updater once in auto mode, until it finishes. */
	private BPUpdateStatus runUpdate() throws Exception {
		ServiceController<BPUpdateService> c = start("auto");
		try {
			return waitFor(c.get(), BPUpdateService.BPUPDATE_STATE_FINISH);
		} finally {
			// destroy runs in finally, so the service is torn down even when waitFor's assertion
			// fails.
			c.destroy();
		}
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalledThenNotOfferedAgain() throws Exception {
		// A version 1 local file is already installed, so the served package counts as newer.
		Files.write(new File(m_InstallDir, "demo.txt").toPath(), "version 1\n".getBytes(StandardCharsets.UTF_8));

		BPUpdateStatus first = runUpdate();
		assertEquals(1, first.m_nNeedUpdateCount);
		assertEquals(1, first.m_nDownloadedCount);
		assertEquals(1, first.m_nInstalledCount);
		assertArrayEquals(m_Package, Files.readAllBytes(new File(m_InstallDir, "demo.txt").toPath()));
		// The bytes=0- entry shows that the download asked for the file from its first byte, as no
		// partial file existed.
		assertTrue(m_Host.m_cLog.contains("GET /demo.txt bytes=0-"));

		// With the log cleared, the second run must find nothing to update and request only the
		// INI and the version list, with no package GET.
		m_Host.m_cLog.clear();
		BPUpdateStatus second = runUpdate();
		assertEquals(0, second.m_nNeedUpdateCount);
		assertEquals(Arrays.asList("GET /autoupdate.ini", "GET /verlist.xml"), m_Host.m_cLog);
	}

	@Test
	public void brokenDownloadIsResumed() throws Exception {
		// A 20-byte partial download under _download/_demo.txt; the run must continue from byte
		// 20, install the full package and then delete the partial file.
		File partial = new File(m_InstallDir, "_download/_demo.txt");
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), Arrays.copyOf(m_Package, 20));

		BPUpdateStatus status = runUpdate();
		assertEquals(1, status.m_nDownloadedCount);
		assertTrue(m_Host.m_cLog.contains("GET /demo.txt bytes=20-"));
		assertArrayEquals(m_Package, Files.readAllBytes(new File(m_InstallDir, "demo.txt").toPath()));
		assertFalse(partial.exists());
	}

	@Test
	public void bothStartRequestsReachTheUpdaterService() {
		Application app = RuntimeEnvironment.getApplication();
		BPUpdateInterface.startBPUpdate(app, "", "confirm", "", "", "", "");
		BPUpdateInterface.startBPUpdate(app, "", "confirm", "", "", "", "", false);
		// Each round takes the next recorded service start in order, one for each overload, with
		// and without the trailing boolean, and both must resolve to BPUpdateService.
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(BPUpdateService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		}
	}

	@Test
	public void confirmModeDownloadsWhenTheUserSaysSoOnTheUpdateScreen() throws Exception {
		// In confirm mode the service stops at WAIT_DOWNLOAD and opens BPUpdate1; nothing is
		// downloaded until the screen's OK button is pressed.
		ServiceController<BPUpdateService> c = start("confirm");
		BPUpdateService service = c.get();
		waitFor(service, BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD);
		Application app = RuntimeEnvironment.getApplication();
		// The service's worker sets the state first and opens the screen after it.
		Intent shown;
		long end = System.currentTimeMillis() + 30000;
		while ((shown = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(BPUpdate1.class.getName(), shown.getComponent().getClassName());

		// Robolectric does not bind to real services, so the running service's binder is
		// registered for its ComponentName; BPUpdate1's bindService then gets this same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BPUpdateService.class), service.onBind(null));
		// The screen is built from the intent that the service itself started, so it sees the
		// extras the service put there.
		ActivityController<BPUpdate1> screen = Robolectric.buildActivity(BPUpdate1.class, shown).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Button ok = screen.get().findViewById(R.id.button_ok);
		// While waiting for the download, the OK button shows the btn_ok_wait_download label.
		assertEquals(app.getString(R.string.btn_ok_wait_download), ok.getText().toString());
		assertEquals(0, service.getStatus().m_nDownloadedCount);

		ok.performClick();
		// After the click the service downloads the package and stops at WAIT_INSTALL without
		// installing.
		assertEquals(1, waitFor(service, BPUpdateService.BPUPDATE_STATE_WAIT_INSTALL).m_nDownloadedCount);
		screen.destroy();
		c.destroy();
	}

	/** 检查更新 on the main screen's settings page: the update notice (version_info_url), answered yes, and the updater it starts. */
	private static Intent checkForUpdates(Activity main) throws Exception {
		// Dialogs already shown are counted so that the search only looks at those opened by this
		// click; a second call on the same main screen would otherwise find the earlier notice.
		final int shown = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.update_rlt).performClick();
		final AlertDialog[] notice = new AlertDialog[1];
		// The callable scans only the newly shown dialogs for the AlertDialog titled 版本更新信息,
		// keeping the last match, and idleUntil must report that one was found.
		assertTrue(StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
					if (d instanceof AlertDialog && "版本更新信息".equals(shadowOf((AlertDialog) d).getTitle().toString()))
						notice[0] = (AlertDialog) d;
				return notice[0] != null;
			}
		}));
		assertEquals("GKT update stand-in: this file stands for an update package.", shadowOf(notice[0]).getMessage().toString());
		notice[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		// Up to 300 rounds of 100 ms, about 30 s, draining the main looper each time until the
		// answered notice has started a service.
		for (int i = 0; i < 300 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedService();
			Thread.sleep(100);
		}
		assertNotNull("no updater started", started);
		assertEquals(BPUpdateService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		return started;
	}

	/** Runs the updater that this intent starts until the state; its status then. */
	private BPUpdateStatus runUntil(Intent started, int state) throws Exception {
		// A fresh service is built from the intent the app sent, so the same intent can be run
		// again, or with other extras.
		ServiceController<BPUpdateService> updater = Robolectric.buildService(BPUpdateService.class, started).create().startCommand(0, 1);
		try {
			return waitFor(updater.get(), state);
		} finally {
			updater.destroy();
		}
	}

	/** 检查更新 from the start with the shipped stand-in data offers the newer version; once it is installed, it is the latest. */
	@Test
	@Config(shadows = ShadowSaxXml.class)
	public void checkForUpdatesOnTheMainScreenOffersTheNewerVersionUntilItIsInstalled() throws Exception {
		// This host serves the data folder under stubs/server/updatehost on port 54080, unlike the
		// per-test host; it is stopped in finally, after the Closeable from startStandIns has
		// closed.
		UpdateHostStandIn host = new UpdateHostStandIn(54080, new File("stubs/server/updatehost"));
		host.start();
		try (Closeable c = StartApp.startStandIns()) {
			StartApp.playPhone(StartApp.SEEDED_IMSI);
			Activity main = StartApp.openMain(StartApp.launch());
			Intent started = checkForUpdates(main);
			// Run as sent, the updater stops at WAIT_DOWNLOAD with one package needed; putExtra
			// then changes the same intent to auto mode, which installs it.
			assertEquals(1, runUntil(started, BPUpdateService.BPUPDATE_STATE_WAIT_DOWNLOAD).m_nNeedUpdateCount);
			assertEquals(1, runUntil(started.putExtra("workmode", "auto"), BPUpdateService.BPUPDATE_STATE_FINISH).m_nInstalledCount);
			// checked again after the update: nothing to update, the update screen says 已是最新版本
			assertEquals(0, runUntil(checkForUpdates(main), BPUpdateService.BPUPDATE_STATE_FINISH).m_nNeedUpdateCount);
		} finally {
			host.stop();
		}
	}
}

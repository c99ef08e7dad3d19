package com.android.mediaupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.example.MediaUploadExampleActivity;
import com.android.mediaupload.service.FtpService;
import com.android.mediaupload.service.FtpUploadInfo;

import ftpstandin.FtpStandIn;
import start.StartApp;

import org.apache.ftpserver.FtpServer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static final List<String> pictures = new ArrayList<String>();
	private static final List<String> videos = new ArrayList<String>();
	private FtpServer server;
	private File root;
	private ActivityController<? extends Activity> controller;

	/** The device's media store: lists the test's files as pictures and videos. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			for (String f : uri.getPath().contains("images") ? pictures
					: uri.getPath().contains("video") ? videos : new ArrayList<String>()) {
				c.addRow(new Object[] { f });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		FtpService service = Robolectric.setupService(FtpService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtpService.class),
				service.onBind(null));
		root = tmp.newFolder("ftp");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	private File file(String name, int size) throws Exception {
		File f = tmp.newFile(name);
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Opens the example screen on the phone's media store listing these files. */
	private MediaUploadExampleActivity open(File... files) {
		pictures.clear();
		for (File f : files) {
			pictures.add(f.getPath());
		}
		controller = Robolectric.buildActivity(MediaUploadExampleActivity.class).setup();
		MediaUploadExampleActivity a = (MediaUploadExampleActivity) controller.get();
		// Robolectric's TabHost never shows tab content: put both tabs in the window
		a.addContentView(a.mediaManagerView, new ViewGroup.LayoutParams(-1, -1));
		a.addContentView(a.mediaUpLoadView, new ViewGroup.LayoutParams(-1, -1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a;
	}

	/** Opens the example screen on ftpPath, selects every listed file and presses upload. */
	private MediaUploadExampleActivity upload(String ftpPath, File... files) {
		RuntimeEnvironment.getApplication().getSharedPreferences("media_upload", 0).edit()
				.putString("ftp_path", ftpPath).commit();
		MediaUploadExampleActivity a = open(files);
		GridView grid = find(a.mediaManagerView, GridView.class);
		assertEquals(files.length, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		a.findViewById(0x10000).performClick();
		return a;
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until every task has the given status; returns the tasks. */
	private List<FtpUploadInfo> await(int status) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<FtpUploadInfo> list = FtpClient.getInstance().getUploadList();
			boolean done = !list.isEmpty();
			for (FtpUploadInfo info : list) {
				done &= info.status == status;
			}
			if (done) {
				return list;
			}
			Thread.sleep(50);
		}
		String got = "";
		for (FtpUploadInfo info : FtpClient.getInstance().getUploadList()) {
			got += " " + info.status + "/" + info.failTimes + "/" + info.process;
		}
		throw new AssertionError("status " + status + " not reached:" + got);
	}

	private String url(int port) {
		return "ftp://anonymous:guest@127.0.0.1:" + port + "/media/up";
	}

	@Test
	public void gridShowsThumbnailsOfThePictures() throws Exception {
		File picture = tmp.newFile("p.jpg");
		StartApp.takePicture(picture.getPath());
		GridView grid = find(open(picture).mediaManagerView, GridView.class);
		ImageView thumbnail = find(grid.getChildAt(0), ImageView.class);
		StartApp.waitUntil(() -> thumbnail.getDrawable() != null); // decoded on the loader's thread
		assertEquals(320, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void uploadsTheChosenFiles() throws Exception {
		server = FtpStandIn.start(0, root, 0);
		File a = file("a.jpg", 3000);
		File b = file("b.jpg", 70001);
		upload(url(FtpStandIn.port(server)), a, b);
		assertEquals(2, await(6).size());
		assertEquals(3000, new File(root, "media/up/a.jpg").length());
		assertEquals(70001, new File(root, "media/up/b.jpg").length());
	}

	/** While a big file keeps one connection busy, the other one uploads to two folders in turn. */
	@Test
	public void secondFolderOnTheSameConnection() throws Exception {
		server = FtpStandIn.start(0, root, 1 << 20);
		open();
		List<FtpUploadInfo> list = new ArrayList<FtpUploadInfo>();
		String[][] uploads = { { "big.jpg", "up" }, { "c.jpg", "up" }, { "b.jpg", "other" } };
		for (String[] u : uploads) {
			FtpUploadInfo info = new FtpUploadInfo();
			info.localfile = file(u[0], u[0].equals("big.jpg") ? 2 << 20 : 20).getPath();
			info.ftpPath = url(FtpStandIn.port(server)).replace("up", u[1]) + "/" + u[0];
			list.add(info);
		}
		FtpClient.getInstance().addUpload(list);
		await(6);
		assertEquals(20, new File(root, "media/other/b.jpg").length());
	}

	@Test
	public void smallFileShowsAtMostHundredPercent() throws Exception {
		server = FtpStandIn.start(0, root, 100); // the server takes 1.5 s, so the last figure stays up
		MediaUploadExampleActivity a = upload(url(FtpStandIn.port(server)), file("small.jpg", 150));
		final AdapterView<?> list = find(a.mediaUpLoadView, AdapterView.class);
		final List<String> shown = new ArrayList<String>();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// the task list's rows: check box, name, progress
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
					shown.add(((TextView) row.getChildAt(2)).getText().toString());
				}
			}
		});
		await(6);
		assertTrue(shown.toString(), shown.contains("100%"));
		for (String s : shown) {
			assertTrue(shown.toString(), !s.endsWith("%") || Integer.parseInt(s.replace("%", "")) <= 100);
		}
	}

	/** Opens the example's picture or video screen (by its declared name), chooses its one file and presses preview. */
	private ImageView preview(Class<? extends Activity> screen) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, screen.getName());
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		controller = Robolectric.buildActivity(screen, intent).setup();
		Activity a = controller.get();
		// Robolectric's TabHost never shows tab content: put the media tab in the window
		a.addContentView(a instanceof PicManagerActivity ? ((PicManagerActivity) a).picManagerView
				: ((VedioManagerActivity) a).vedioManagerView, new ViewGroup.LayoutParams(-1, -1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GridView grid = find(a.getWindow().getDecorView(), GridView.class);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		a.findViewById(0x10004).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof ImageViewDialog);
		return find(shown.getWindow().getDecorView(), ImageView.class);
	}

	@Test
	public void exampleScreensPreviewTheCamerasPictureAndVideo() throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		tmp.newFolder("DCIM", "Camera"); // the camera's folder: its path is not all lower case
		File png = tmp.newFile("DCIM/Camera/p.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pictures.add(png.getPath());
		Bitmap shown = ((BitmapDrawable) preview(MediaUploadExampleActivity.Pictures.class).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(0, 0));
		controller.destroy();

		// the phone's video decoder: a 320×240 clip of one second, whose middle frame is the thumbnail
		File mp4 = file("DCIM/Camera/v.mp4", 1000);
		videos.add(mp4.getPath());
		ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 500000, frame);
		shown = ((BitmapDrawable) preview(MediaUploadExampleActivity.Videos.class).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, shown.getPixel(0, 0));
	}

	@Test
	public void pausedTaskResumesWhenRestored() throws Exception {
		server = FtpStandIn.start(0, root, 4 << 20);
		File big = file("big.jpg", 16 << 20);
		File remote = new File(root, "media/up/big.jpg");
		MediaUploadExampleActivity a = upload(url(FtpStandIn.port(server)), big);
		for (int i = 0; remote.length() == 0 && i < 500; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> list = find(a.mediaUpLoadView, AdapterView.class);
		Adapter rows = list.getAdapter();
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		a.mediaUpLoadView.findViewById(0x20001).performClick();
		await(1);
		long partial;
		do { // the server still takes in what was already sent
			partial = remote.length();
			Thread.sleep(300);
		} while (remote.length() != partial);
		assertTrue(partial < big.length());
		await(1); // still paused

		a.mediaUpLoadView.findViewById(0x20002).performClick();
		await(6);
		assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(remote.toPath()));
	}

	@Test
	public void unreachableServerFailsAfterRetries() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		upload(url(closed), file("c.jpg", 10));
		// FtpFileUploadMgr.MAX_FAIL_TIMES
		assertEquals(2, await(3).get(0).failTimes);
	}
}

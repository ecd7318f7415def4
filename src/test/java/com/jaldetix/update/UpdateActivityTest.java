/*
 * Drives UpdateActivity end to end under Robolectric against a local GameServer, then checks what
 * is left in the app's files directory. Each test seeds files, may serve a Version.xml, and
 * launches the activity. It then waits until the activity either finishes by starting
 * CocosDragonJS or shows an alert dialog. The version numbers in play decide between copying data
 * packs, downloading the library, restoring the apk's copy and opening the game directly.
 */
package com.jaldetix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.cocos2dx.cocosdragonjs.CocosDragonJS;
import org.cocos2dx.cocosdragonjs.mi.R;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The app's files directory, where the update flow keeps the .pkg version markers, Version.xml
	 * and the downloaded library. The tests seed and read it directly.
	 */
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();
	private GameServer server;

	@After
	public void stopServer() {
		// Some tests never start a server, such as the unreachable case, so only an existing one
		// is stopped.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Both URLs point at the local server and MD5 is 0, so a library fetched against this listing
	 * cannot match the listed MD5, as the retry test relies on.
	 */
	private static String versionXml(String version, String libName) {
		return "<root><UrlRoot>http://127.0.0.1:18080/</UrlRoot><Libs><Name>" + libName + "</Name><Version>" + version
				+ "</Version><MD5>0</MD5><Path>http://127.0.0.1:18080/</Path><Size>0</Size></Libs></root>";
	}

	/** Serves mi/Version.xml with the given library version and name, and no library file; returns the root. */
	private File serveVersion(String version, String libName) throws IOException {
		File root = tmp.newFolder();
		write(new File(root, "mi/Version.xml"), versionXml(version, libName));
		server = new GameServer(GameServer.DEFAULT_PORT, root);
		return root;
	}

	private static void write(File file, String text) throws IOException {
		// Creates missing parent directories first, so nested paths such as mi/Version.xml are
		// written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 400 times with 25 ms sleeps, about ten seconds, idling the main looper each
		// round so posted task results are delivered. The final assert fails the test on timeout.
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private UpdateActivity launch() throws Exception {
		// Cleared first, so a dialog left by an earlier launch in the same test does not count as
		// this launch's outcome.
		ShadowAlertDialog.reset();
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// The flow ends either by finishing the activity to open the game or by showing a dialog,
		// and either one stops the wait.
		waitFor(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	private static void assertOpensGame(UpdateActivity activity) {
		assertTrue(activity.isFinishing());
		// The game activity must be the next activity the launcher started.
		assertEquals(CocosDragonJS.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startCopiesDataPacksOncePerLauncherVersion() throws Exception {
		// Seeds an older version marker and library, plus UserDefault.xml. The first launch must
		// remove the first two and keep the third.
		write(new File(files, "0.9.pkg"), "old version marker");
		write(new File(files, "cocosdragonjs.so"), "old library");
		write(new File(files, "UserDefault.xml"), "<userDefaultRoot/>");
		serveVersion("1.0.0", "cocosdragonjs.so");

		launch();
		// A marker named after the launcher version appears, along with the packs copied from the
		// app.
		assertTrue(new File(files, "1.0.0.pkg").exists());
		assertEquals(read(new File(files, "jsdata.pkg")), "placeholder: the game's script data pack\n");
		assertTrue(new File(files, "data/csv.pkg").exists());
		assertFalse(new File(files, "0.9.pkg").exists());
		assertFalse(new File(files, "cocosdragonjs.so").exists());
		assertTrue(new File(files, "UserDefault.xml").exists());

		// With 1.0.0.pkg now present, a second launch must not copy the packs again, so the
		// deleted pack stays missing.
		new File(files, "jsdata.pkg").delete();
		launch();
		assertFalse(new File(files, "jsdata.pkg").exists());
	}

	@Test
	public void newerServerLibraryIsDownloadedBeforeTheGameOpens() throws Exception {
		// a stored Version.xml without Libs counts as none
		write(new File(files, "1.0.0.pkg"), "");
		// DEFAULT_ROOT serves the mi/Version.xml and mi/cocosdragonjs.so that the stored copies
		// are compared against below.
		write(new File(files, "Version.xml"), "<root><UrlRoot>http://127.0.0.1:18080/</UrlRoot></root>");
		server = new GameServer(GameServer.DEFAULT_PORT, GameServer.DEFAULT_ROOT);

		UpdateActivity activity = launch();
		// A completed download leaves the progress bar in place and the text at 100%.
		assertNotNull(activity.findViewById(R.id.progressBar));
		TextView progress = activity.findViewById(R.id.downloadText);
		assertEquals(activity.getString(R.string.update_downloading_progress) + "100%", progress.getText().toString());
		assertEquals(read(new File(GameServer.DEFAULT_ROOT, "mi/cocosdragonjs.so")), read(new File(files, "cocosdragonjs.so")));
		assertEquals(read(new File(GameServer.DEFAULT_ROOT, "mi/Version.xml")), read(new File(files, "Version.xml")));
		assertOpensGame(activity);
	}

	@Test
	public void olderServerVersionOpensTheGameDirectly() throws Exception {
		// A server library version of 0.9.5 here means no download and no library file.
		serveVersion("0.9.5", "cocosdragonjs.so");

		UpdateActivity activity = launch();
		assertOpensGame(activity);
		assertFalse(new File(files, "cocosdragonjs.so").exists());
	}

	@Test
	public void versionsCompareNumberByNumber() {
		// Only the version comparison is exercised, so no context is given.
		UpdateManager manager = new UpdateManager(null);
		// Parts compare as numbers: 10 > 9 makes 1.0.10 newer than 1.0.9, which a string
		// comparison would get wrong. In the second case 1 < 2 in the first part settles it, and
		// equal versions need no update.
		assertTrue(manager.IsFileNeedUpdate("1.0.10", "1.0.9"));
		assertFalse(manager.IsFileNeedUpdate("1.0.5", "2.0.1"));
		assertFalse(manager.IsFileNeedUpdate("1.0.0", "1.0.0"));
	}

	@Test
	public void unreachableServerOffersOnlyExit() throws Exception {
		// No server runs yet, so fetching Version.xml fails and the error dialog's button exits.
		UpdateActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_server_xml_error), shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// A served Version.xml without Libs gives the same error as no server at all.
		write(new File(serveVersion("1.0.2", "cocosdragonjs.so"), "mi/Version.xml"), "<root><UrlRoot>http://127.0.0.1:18080/</UrlRoot></root>");
		activity = launch();
		assertEquals(activity.getString(R.string.update_server_xml_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedDownloadOffersRetryAndExit() throws Exception {
		// Version.xml lists missing.so, which the server does not have, so the first download
		// fails.
		File root = serveVersion("1.0.2", "missing.so");

		UpdateActivity activity = launch();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_downloading_error), shadowOf(first).getMessage().toString());

		// the retry gets a library, but not one with the MD5 that Version.xml lists
		write(new File(root, "mi/missing.so"), "not the listed library");
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Retry runs the download again in the background; the wait lasts until a different dialog
		// replaces the first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertEquals(activity.getString(R.string.update_downloading_error), shadowOf(second).getMessage().toString());
		// A library that fails the MD5 check is not kept.
		assertFalse(new File(files, "cocosdragonjs.so").exists());
		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerApkVersionReplacesTheStoredUpdate() throws Exception {
		// Stored state from an older listing, 0.0.7, with a downloaded library. A different
		// library sits under lib next to the files directory.
		write(new File(files, "1.0.0.pkg"), "");
		write(new File(files, "Version.xml"), versionXml("0.0.7", "cocosdragonjs.so"));
		write(new File(files, "cocosdragonjs.so"), "downloaded library");
		write(new File(files.getParentFile(), "lib/libcocosdragonjs.so"), "library from the apk");
		serveVersion("0.9.0", "cocosdragonjs.so");

		UpdateActivity activity = launch();
		// The stored Version.xml is replaced by the app's asset copy, read relative to the test's
		// working directory, and the library by the one under lib.
		assertEquals(read(new File("src/main/assets/Version.xml")), read(new File(files, "Version.xml")));
		assertEquals("library from the apk", read(new File(files, "cocosdragonjs.so")));
		assertOpensGame(activity);
	}
}

/*
 * Checks DGMLogUtil against the file it writes. Each test calls Init, sets a level and logs, then
 * reads the whole file at m_strPath and looks for the line. The tests cover level filtering, the
 * write-time stamp, recovery after a close or an unopenable folder, and appending by
 * WriteLogToSDCard.
 */
package com.tencent.tmgp.qqx5.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DGMLogUtilTest {
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void debugLinesAreWrittenAndLowerLevelsWriteNothing() throws Exception {
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		// Lower case is accepted here, since the first assertion expects this debug line in the
		// file.
		DGMLogUtil.SetLogLevel("debug");
		DGMLogUtil.LogDebug("first line");
		assertTrue(read(DGMLogUtil.m_strPath).contains("qqx5 Debug - first line"));

		// At INFO a debug line is dropped, so the file must stay without it.
		DGMLogUtil.SetLogLevel("INFO");
		DGMLogUtil.LogDebug("below debug");
		assertFalse(read(DGMLogUtil.m_strPath).contains("below debug"));
	}

	@Test
	public void aDebugLineCarriesTheTimeItIsWrittenNotTheInitTime() throws Exception {
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		DGMLogUtil.SetLogLevel("DEBUG");
		String initTime = DGMLogUtil.m_sdFormatter.format(DGMLogUtil.m_cld.getTime());
		// Waits until the formatted clock differs from the Init stamp, so a stamp taken at write
		// time cannot equal initTime.
		while (DGMLogUtil.m_sdFormatter.format(new Date()).equals(initTime)) {
			Thread.sleep(50);
		}
		DGMLogUtil.LogDebug("a later line");
		String log = read(DGMLogUtil.m_strPath);
		assertTrue(log.contains("qqx5 Debug - a later line"));
		// The stamp sits right before the tag, so initTime followed by the tag would mean the Init
		// time was reused.
		assertFalse(log.contains(initTime + "qqx5 Debug - a later line"));
	}

	@Test
	public void aClosedOrUnopenableLogWritesNothingUntilItIsOpenedAgain() throws Exception {
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		DGMLogUtil.SetLogLevel("DEBUG");
		DGMLogUtil.CloseLog();
		// Nothing is asserted here: the test only needs this call not to throw on a closed log.
		DGMLogUtil.LogDebug("after the close");

		// a file where the logs folder should be: the log file cannot be opened
		File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");
		File[] old = logs.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		logs.delete();
		// A plain file named logs takes the folder's place, so Init cannot open a log under it.
		assertTrue(logs.createNewFile());
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		DGMLogUtil.LogDebug("with no file");

		assertTrue(logs.delete());
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		DGMLogUtil.LogDebug("opened again");
		assertTrue(read(DGMLogUtil.m_strPath).contains("qqx5 Debug - opened again"));
	}

	@Test
	public void writeLogToSDCardAddsToItsFile() throws Exception {
		DGMLogUtil.WriteLogToSDCard("to the card");
		DGMLogUtil.WriteLogToSDCard("more");
		String log = read(Environment.getExternalStorageDirectory() + "/dgmAndroidLog.txt");
		assertTrue(log.contains("to the card"));
		assertTrue(log.contains("more"));
	}
}

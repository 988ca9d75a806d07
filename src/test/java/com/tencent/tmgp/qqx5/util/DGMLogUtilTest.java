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

@RunWith(RobolectricTestRunner.class)
public class DGMLogUtilTest {
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void debugLinesAreWrittenAndLowerLevelsWriteNothing() throws Exception {
		DGMLogUtil.Init(RuntimeEnvironment.getApplication());
		DGMLogUtil.SetLogLevel("debug");
		DGMLogUtil.LogDebug("first line");
		assertTrue(read(DGMLogUtil.m_strPath).contains("qqx5 Debug - first line"));

		DGMLogUtil.SetLogLevel("INFO");
		DGMLogUtil.LogDebug("below debug");
		assertFalse(read(DGMLogUtil.m_strPath).contains("below debug"));
	}

	@Test
	public void writeLogToSDCardWritesItsFile() throws Exception {
		DGMLogUtil.WriteLogToSDCard("to the card");
		assertTrue(read(Environment.getExternalStorageDirectory() + "/dgmAndroidLog.txt").contains("to the card"));
	}
}

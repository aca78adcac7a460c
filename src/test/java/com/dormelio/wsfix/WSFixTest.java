/*
 * Builds JAR files and a JNLP file listing them in a temporary folder, points
 * jnlpx.origFilenameArg at that file, then constructs WSFix and checks the static list
 * WSFix.signerInfo. Each test waits for threads named "WebStart cache fix" before asserting,
 * because the list is filled from them.
 */
package com.dormelio.wsfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs WSFix over JAR and JNLP files written in a temporary folder, read by the stand-in. */
public class WSFixTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	
	@Before
	public void clearSharedList()
	{
		// The list is static, so without clearing it, entries from an earlier test would add to
		// the sizes asserted here.
		WSFix.signerInfo.clear();
	}
	
	
	@Test
	public void keepsEachJarsDataAndSkipsNulls()
		throws Exception
	{
		writeJnlp(writeJar("first.jar", true), writeJar("second.jar", false));
		List<Object> info = new WSFix(false).getSignerInfo();
		awaitReaders();
		// first.jar has a manifest and gives three entries. second.jar has none, so only its
		// signers and signer map are expected, which makes five.
		assertEquals(5, info.size());
		assertTrue(info.get(0) instanceof CodeSigner[]);
		assertTrue(info.get(1) instanceof Map);
		assertTrue(info.get(2) instanceof Manifest);
		assertTrue(info.get(3) instanceof CodeSigner[]);
		assertTrue(info.get(4) instanceof Map);
	}
	
	
	@Test
	public void reportsEachJarAndStopsAtAMiss()
		throws Exception
	{
		String jar = writeJar("first.jar", true);
		// The miss sits between two copies of the same JAR. The later count of three expects
		// reading to stop after the first copy.
		writeJnlp(jar, "missing.jar", jar);
		PrintStream err = System.err;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		System.setErr(new PrintStream(report, true));
		try
		{
			new WSFix(true);
			awaitReaders();
		}
		finally
		{
			System.setErr(err);
		}
		String lines = report.toString();
		URL location = new File(folder.getRoot(), jar).toURI().toURL();
		assertTrue(lines, lines.contains(location + " getSigners getSignerMap getManifest" + System.lineSeparator()));
		assertTrue(lines, lines.contains("CachedJarFile.getCodeSourceCache not found in this JRE version."));
		assertTrue(lines, lines.contains("InvocationTargetException") && lines.contains("missing.jar"));
		assertEquals(3, WSFix.signerInfo.size());
	}
	
	
	@Test
	public void instancesAtOnceKeepEveryEntry()
		throws Exception
	{
		String[] hrefs = new String[300];
		Arrays.fill(hrefs, writeJar("first.jar", false));
		writeJnlp(hrefs);
		for (int i = 0; i < 4; i++)
		{
			new WSFix(false);
		}
		awaitReaders();
		// Four instances each read 300 manifest-less JARs at two entries each: 4 × 300 × 2 = 2400.
		// A lost concurrent add would lower this count.
		assertEquals(4 * 300 * 2, WSFix.signerInfo.size());
	}
	
	
	/** Writes an empty JAR file, with a manifest or without, and returns its name. */
	private String writeJar(String name, boolean withManifest)
		throws Exception
	{
		FileOutputStream file = new FileOutputStream(new File(folder.getRoot(), name));
		(withManifest ? new JarOutputStream(file, new Manifest()) : new JarOutputStream(file)).close();
		return name;
	}
	
	
	/** Writes a JNLP file listing the JARs and names it to the stand-in, as Web Start is given it. */
	private void writeJnlp(String... hrefs)
		throws Exception
	{
		StringBuilder jnlp = new StringBuilder("<jnlp codebase=\".\"><resources>");
		for (String href : hrefs)
		{
			jnlp.append("<jar href=\"").append(href).append("\"/>");
		}
		File file = new File(folder.getRoot(), "app.jnlp");
		Files.write(file.toPath(), jnlp.append("</resources></jnlp>").toString().getBytes("UTF-8"));
		// JNLPClassLoader.getInstance reads the JNLP file named by this property.
		System.setProperty("jnlpx.origFilenameArg", file.getPath());
	}
	
	
	/** Waits for every reader thread that WSFix started to end. */
	private static void awaitReaders()
		throws InterruptedException
	{
		// getAllStackTraces gives a snapshot of the live threads. Joining each matching thread
		// leaves signerInfo complete before the asserts run.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().equals("WebStart cache fix"))
			{
				thread.join();
			}
		}
	}
}

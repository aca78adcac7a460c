// Stands in for Java Web Start's class of this name, which no JRE here has: it reads the JNLP
// file named by jnlpx.origFilenameArg and opens the JAR files it lists from disk.
package com.sun.jnlp;

import java.io.File;
import java.net.URL;
import java.util.jar.JarFile;

import com.sun.deploy.cache.CachedJarFile;
import com.sun.javaws.jnl.LaunchDesc;

/** The application's loader, holding its launch file. */
public class JNLPClassLoader
{
	private LaunchDesc launchDesc = null;
	
	
	private JNLPClassLoader(LaunchDesc launchDesc)
	{
		this.launchDesc = launchDesc;
	}
	
	
	/** Returns a loader for the JNLP file that the system property jnlpx.origFilenameArg names. */
	public static JNLPClassLoader getInstance()
		throws Exception
	{
		return new JNLPClassLoader(new LaunchDesc(new File(System.getProperty("jnlpx.origFilenameArg"))));
	}
	
	
	/** Returns the launch descriptor read from the JNLP file. */
	public LaunchDesc getLaunchDesc()
	{
		return launchDesc;
	}
	
	
	/** Opens the JAR file at the location; a missing file throws, as a cache miss would. */
	public JarFile getJarFile(URL location)
		throws Exception
	{
		return new CachedJarFile(new File(location.toURI()));
	}
}

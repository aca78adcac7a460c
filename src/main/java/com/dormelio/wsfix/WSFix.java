package com.dormelio.wsfix;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;

/**
 * <code>WSFix</code> reads the signing and manifest information of the
 * application's JAR files from the Web Start cache on a background thread
 * and keeps references to the results.
 * 
 * <p>Use it like this:</p>
 * <pre>
 * WSFix fixer = new WSFix(false);
 * // do something short
 * Object wsInfo = fixer.getSignerInfo();
 * </pre>
 */
public class WSFix
	implements Runnable
{

	/**
	 * Static, so every WSFix instance adds to the same list and it stays reachable after the
	 * instance is gone. Each instance's run() adds to it on its own background thread, under the
	 * list's own lock.
	 */
	static ArrayList<Object> signerInfo = new ArrayList<Object>();
	private boolean verbose = false;
	private Thread cacheReader = null;
	
	
	public WSFix(boolean verbose)
	{
		this.verbose = verbose;
		// The constructor starts the reader at once, so getSignerInfo() may return a list that is
		// still empty or still filling.
		cacheReader = new Thread(this, "WebStart cache fix");
		cacheReader.start();
	}
	
	
	public void run()
	{
		Class<?> jnlpClassLoaderCls = null;
		Class<?> launchDescCls = null;
		Class<?> resourcesDescCls = null;
		Class<?> jarDescCls = null;
		Class<?> cachedJarFileCls = null;
		Method jnlpClassLoader_getInstance = null;
		Method jnlpClassLoader_getLaunchDesc = null;
		Method jnlpClassLoader_getJarFile = null;
		Method launchDesc_getResources = null;
		Method resourcesDesc_getEagerOrAllJarDescs = null;
		Method jarDesc_getLocation = null;
		Method cachedJarFile_getSignerMap = null;
		Method cachedJarFile_getSigners = null;
		Method cachedJarFile_getCodeSourceCache = null;
		Method cachedJarFile_getManifest = null;
		Object jnlpClassLoader = null;
		Object launchDesc = null;
		Object resourcesDesc = null;
		Object[] jarDescs = null;
		
		// Initializations
		try
		{
			jnlpClassLoaderCls = Class.forName("com.sun.jnlp.JNLPClassLoader");
			launchDescCls = Class.forName("com.sun.javaws.jnl.LaunchDesc");
			resourcesDescCls = Class.forName("com.sun.javaws.jnl.ResourcesDesc");
			jarDescCls = Class.forName("com.sun.javaws.jnl.JARDesc");
			cachedJarFileCls = Class.forName("com.sun.deploy.cache.CachedJarFile");
			
			jnlpClassLoader_getInstance = jnlpClassLoaderCls.getMethod("getInstance");
			jnlpClassLoader_getLaunchDesc = jnlpClassLoaderCls.getMethod("getLaunchDesc");
			jnlpClassLoader_getJarFile = jnlpClassLoaderCls.getMethod("getJarFile", URL.class); //$NON-NLS-1$
			launchDesc_getResources = launchDescCls.getMethod("getResources");
			resourcesDesc_getEagerOrAllJarDescs = resourcesDescCls.getMethod("getEagerOrAllJarDescs", boolean.class);
			jarDesc_getLocation = jarDescCls.getMethod("getLocation");
			// getSignerMap and getSigners are looked up as declared methods and made accessible
			// because they need not be public. A failure in this block ends run() with nothing
			// collected.
			cachedJarFile_getSignerMap = cachedJarFileCls.getDeclaredMethod("getSignerMap");
			cachedJarFile_getSignerMap.setAccessible(true);
			cachedJarFile_getSigners = cachedJarFileCls.getDeclaredMethod("getSigners");
			cachedJarFile_getSigners.setAccessible(true);
			cachedJarFile_getManifest = cachedJarFileCls.getMethod("getManifest");
		}
		catch (Throwable t)
		{
			// We really can't work anyway
			if (verbose)
			{
				t.printStackTrace();
			}
			return;
		}
		
		// This one is only present in some Web Start versions
		try
		{
			// Looked up apart from the required methods so its absence leaves the field null.
			// getSignerInfo then skips it without failing.
			cachedJarFile_getCodeSourceCache = cachedJarFileCls.getDeclaredMethod("getCodeSourceCache");
			cachedJarFile_getCodeSourceCache.setAccessible(true);
		}
		catch (Throwable t)
		{
			// Optional, carry on without it
			if (verbose)
			{
				System.err.println("CachedJarFile.getCodeSourceCache not found in this JRE version.");
			}
		}
		
		// Getting the right instances
		try
		{
			jnlpClassLoader = jnlpClassLoader_getInstance.invoke(null);
			launchDesc = jnlpClassLoader_getLaunchDesc.invoke(jnlpClassLoader);
			resourcesDesc = launchDesc_getResources.invoke(launchDesc);
			// Passing true asks for the eager JAR descriptors. An exception anywhere in this block
			// stops the loop, and entries already added stay in the list.
			jarDescs = (Object[]) resourcesDesc_getEagerOrAllJarDescs.invoke(resourcesDesc, true);
			
			for (Object jarDesc : jarDescs)
			{
				URL location = (URL) jarDesc_getLocation.invoke(jarDesc);
				Object cachedJarFile = jnlpClassLoader_getJarFile.invoke(jnlpClassLoader, location);
				
				// Collect signer and manifest data for this JAR
				StringBuilder msg = verbose ? new StringBuilder(location.toString()) : null;
				getSignerInfo(cachedJarFile_getSigners, cachedJarFile, msg);
				getSignerInfo(cachedJarFile_getSignerMap, cachedJarFile, msg);
				getSignerInfo(cachedJarFile_getCodeSourceCache, cachedJarFile, msg);
				getSignerInfo(cachedJarFile_getManifest, cachedJarFile, msg);
				
				if (msg != null)
				{
					System.err.println(msg.toString());
				}
			}
		}
		catch (Throwable t)
		{
			if (verbose)
			{
				t.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Adds the result of calling the method on the object when it is non-null. Null results are
	 * skipped, and exceptions are only noted in msg, so one failing call does not stop the other
	 * calls.
	 */
	private void getSignerInfo(Method method, Object object, StringBuilder msg)
	{
		if (method == null)
		{
			return;
		}
		try
		{
			Object o = method.invoke(object);
			if (o != null)
			{
				if (msg != null)
				{
					msg.append(' ');
					msg.append(method.getName());
				}
				synchronized (signerInfo)
				{
					signerInfo.add(o);
				}
			}
		}
		catch (Throwable t)
		{
			if (msg != null)
			{
				msg.append(' ');
				msg.append(method.getName());
				msg.append('[');
				msg.append(t);
				msg.append(']');
			}
		}
	}
	
	
	/**
	 * Returns the list of acquired Web Start cache info. A caller that reads it while a reader
	 * thread may still add must hold the list's own lock, as the adds do.
	 */
	public ArrayList<Object> getSignerInfo()
	{
		// Returns the live shared list itself, not a copy, so callers see later additions.
		return signerInfo;
	}
}

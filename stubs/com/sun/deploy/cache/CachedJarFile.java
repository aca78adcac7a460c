// Stands in for Java Web Start's class of this name, which no JRE here has: a JAR file read
// from disk. It has no getCodeSourceCache, as some Web Start versions have none.
package com.sun.deploy.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** A JAR file of the cache. */
public class CachedJarFile
	extends JarFile
{
	
	/** Opens the JAR file, verifying its signatures as its entries are read. */
	public CachedJarFile(File file)
		throws IOException
	{
		super(file);
	}
	
	
	/** Reads each entry through and maps the name of each signed one to its code signers. */
	Map<String, CodeSigner[]> getSignerMap()
		throws IOException
	{
		Map<String, CodeSigner[]> signerMap = new HashMap<String, CodeSigner[]>();
		byte[] buffer = new byte[8192];
		for (JarEntry entry : Collections.list(entries()))
		{
			InputStream in = getInputStream(entry);
			while (in.read(buffer) != -1)
			{
			}
			in.close();
			if (entry.getCodeSigners() != null)
			{
				signerMap.put(entry.getName(), entry.getCodeSigners());
			}
		}
		return signerMap;
	}
	
	
	/** Returns the distinct signers of all entries, none for an unsigned JAR. */
	CodeSigner[] getSigners()
		throws IOException
	{
		Set<CodeSigner> signers = new LinkedHashSet<CodeSigner>();
		for (CodeSigner[] entrySigners : getSignerMap().values())
		{
			signers.addAll(Arrays.asList(entrySigners));
		}
		return signers.toArray(new CodeSigner[signers.size()]);
	}
}

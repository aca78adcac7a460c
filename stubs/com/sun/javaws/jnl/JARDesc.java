// Stands in for Java Web Start's class of this name, which no JRE here has.
package com.sun.javaws.jnl;

import java.net.URL;

/** A <jar> element of a JNLP file. */
public class JARDesc
{
	private URL location = null;
	final boolean lazy;
	
	
	JARDesc(URL location, boolean lazy)
	{
		this.location = location;
		this.lazy = lazy;
	}
	
	
	/** Returns the JAR's location, resolved against the codebase. */
	public URL getLocation()
	{
		return location;
	}
}

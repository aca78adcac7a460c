// Stands in for Java Web Start's class of this name, which no JRE here has.
package com.sun.javaws.jnl;

import java.util.ArrayList;
import java.util.List;

/** The resources of a JNLP file. */
public class ResourcesDesc
{
	private List<JARDesc> jarDescs = null;
	
	
	ResourcesDesc(List<JARDesc> jarDescs)
	{
		this.jarDescs = jarDescs;
	}
	
	
	/** Returns the JAR descriptors in the file's order, leaving out the lazy ones when eager. */
	public JARDesc[] getEagerOrAllJarDescs(boolean eager)
	{
		List<JARDesc> result = new ArrayList<JARDesc>();
		for (JARDesc jarDesc : jarDescs)
		{
			if (!eager || !jarDesc.lazy)
			{
				result.add(jarDesc);
			}
		}
		return result.toArray(new JARDesc[result.size()]);
	}
}

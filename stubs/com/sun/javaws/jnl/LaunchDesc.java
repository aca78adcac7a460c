// Stands in for Java Web Start's class of this name, which no JRE here has: it reads the
// <jar> elements of a real JNLP file.
package com.sun.javaws.jnl;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The launch descriptor of a JNLP file. */
public class LaunchDesc
{
	private ResourcesDesc resources = null;
	
	
	/**
	 * Reads the JNLP file: each jar's href resolves against the codebase, itself relative to the
	 * file.
	 */
	public LaunchDesc(File jnlp)
		throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(jnlp).getDocumentElement();
		URL codebase = new URL(jnlp.toURI().toURL(), root.getAttribute("codebase"));
		NodeList jars = root.getElementsByTagName("jar");
		List<JARDesc> jarDescs = new ArrayList<JARDesc>();
		for (int i = 0; i < jars.getLength(); i++)
		{
			Element jar = (Element) jars.item(i);
			jarDescs.add(new JARDesc(new URL(codebase, jar.getAttribute("href")), "lazy".equals(jar.getAttribute("download"))));
		}
		resources = new ResourcesDesc(jarDescs);
	}
	
	
	/** Returns the resources of the JNLP file. */
	public ResourcesDesc getResources()
	{
		return resources;
	}
}

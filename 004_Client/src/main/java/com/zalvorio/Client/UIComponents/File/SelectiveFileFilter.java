package com.zalvorio.Client.UIComponents.File;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files with one of its extensions, the
 * case of the extension aside.
 */
public class SelectiveFileFilter extends FileFilter
{
	private String[] extensions;
	private String description;

	public SelectiveFileFilter(String extension, String description)
	{
		this(new String[]{extension},description);
	}

	public SelectiveFileFilter(String[] extensions)
	{
		this(extensions,null);
	}

	public SelectiveFileFilter(String[] extensions, String description)
	{
		this.extensions=extensions;
		if (description==null)
		{
			StringBuilder sb=new StringBuilder("(");
			for(int i=0;i<extensions.length;i++) sb.append(i>0 ? "; *." : "*.").append(extensions[i].toUpperCase());
			description=sb.append(")").toString();
		}
		this.description=description;
	}

	/**
	 * The text after the last dot of the file's name, or null when it has none.
	 */
	public static String getExtension(File file)
	{
		String name=file.getName();
		int i=name.lastIndexOf('.');
		if (i<=0 || i>=name.length()-1) return null;
		return name.substring(i+1).toLowerCase();
	}

	public String[] getExtensions()
	{
		return extensions;
	}

	public boolean isExtensionAccepted(String extension)
	{
		if (extension==null) return false;
		for(String e : extensions) if (e.equalsIgnoreCase(extension)) return true;
		return false;
	}

	@Override
	public boolean accept(File file)
	{
		if (file.isDirectory()) return true;
		return isExtensionAccepted(getExtension(file));
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}

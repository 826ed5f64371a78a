/*
 * Scans two fixed source folders for request, response and responder sources, pairs them by class
 * name and inserts a generated class comment before each file's public class declaration. execute
 * drives the run: getFiles gathers files recursively, convertToClassName turns paths into short or
 * dotted names, replaceLast derives partner names, and insertDoc rewrites each file in place. A
 * file whose text already holds a doc comment opener after its first character is left untouched.
 */
package com.zalvorio.ClientServer.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.filechooser.FileSystemView;

/**
 * Add JavaDoc information to classes.
 */
public class Javadoc {

	/**
	 * Replaces only the final occurrence, so "a.Request.FooRequest" with Request to Response
	 * becomes "a.Request.FooResponse" and the package segment is kept.
	 */
	private static String replaceLast(String string, String toReplace, String replacement) {
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos) + replacement
			+ string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;
		}
	}

	/**
	 * Walks depth first and adds only non-directory files; passing true to getFiles leaves hidden
	 * files out.
	 */
	private void getFiles(List<File> files, File dir) {
		if (!dir.exists() || !dir.isDirectory())
			return;
		FileSystemView view = FileSystemView.getFileSystemView();
		File [] children = view.getFiles(dir, true);
		for (File child : children) {
			if (!child.isDirectory()) 
				files.add(child);
			else
				getFiles(files, child);
		}
	}
	
	private String convertToClassName (File file, boolean full) {
		if (file == null)
			return "";
			
		if (!full) 
			return file.getName().replace(".java", "").trim();
			
		// Full names drop the extension and the fixed root prefix, then turn backslashes into
		// dots, so a dotted class name results only for paths under that root written with
		// backslash separators.
		return file.getPath().replace(".java", "").replace("C:\\Java\\FMWWeb\\src\\", "").replace("\\", ".").trim();
	}
	
	private void insertDoc(File file, String doc) {		
		if (file == null)
			return;
			
		if (!file.exists())
			return;

		try {
			// Reads the whole file into one buffer sized by its length, then decodes it with the
			// platform default charset.
			byte buffer[] = new byte[(int)file.length()];
			BufferedInputStream f = new BufferedInputStream(new FileInputStream(file));
			f.read(buffer);
			f.close();
			
			StringBuilder b = new StringBuilder(new String(buffer));
			int i = b.indexOf("public class");
			if (i < 0) {
				System.out.println("no public class for " + file.getName());
				return;
			}
			if (b.indexOf("/**") > 0) {
				System.out.println("doc already exists for " + file.getName());
				return;
			}
			// The comment goes directly ahead of the first "public class" text, and the whole file
			// is then rewritten with default-charset bytes.
			b.insert(i, doc);
			BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(file));
			o.write(b.toString().getBytes());
			o.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void execute() {
		TreeMap<String, File> classes = new TreeMap<String, File>();
		List<File> files = new ArrayList<File>();
		getFiles(files, new File("C:/Java/FMWWeb/src/com/zalvorio/ClientServer/RequestResponse"));
		getFiles(files, new File("C:/Java/FMWWeb/src/com/zalvorio/Server/Responders"));
		
		for (File file : files) {
			if (file.getPath().endsWith("Request.java") 
			||  file.getPath().endsWith("Response.java")
			||	file.getPath().endsWith("Responder.java")) {
				// Base classes named exactly Request, Response or Responder are excluded; TreeMap
				// keys keep the names sorted, so pairing runs in name order.
				if (!file.getName().equals("Request.java") 
				 && !file.getName().equals("Response.java")
				 && !file.getName().equals("Responder.java")) {
					classes.put(convertToClassName(file, true), file);
				}
			}
		}
		String javadoc 
			= "/**\n" +
				" * @1\n" +
				" * \n" +
				" * @2\n" +
				" * @3\n" +
				" * @4\n" +
				" */\n"
			;

		for (String name : classes.keySet()) {
			if (name.endsWith("Request")) {
				File req = classes.get(name);
				File res = classes.get(replaceLast(name, "Request", "Response"));
				// The responder key swaps the package prefix from the request package to the
				// responders package as well as the suffix.
				File rsp = classes.get(replaceLast(name, "Request", "Responder").replace("com.zalvorio.ClientServer.RequestResponse", "com.zalvorio.Server.Responders"));
				if (req == null || res == null  || rsp == null)
					System.out.println("Missing " + name);
		
				String reqDoc = javadoc.replace("@1", "")
					.replace("@2", "@see " + convertToClassName(res, false))
					.replace("@3", "@see " + convertToClassName(rsp, true))
					.replace("@4", "");
				String resDoc = javadoc.replace("@1", "Response for " + convertToClassName(req, false) + ".")
					.replace("@2", "@see " + convertToClassName(req, false))
					.replace("@3", "@see " + convertToClassName(rsp, true))
					.replace("@4", "");
				String datasource = "com.zalvorio.Server.Datasource.CoreDatasource";
				// Later checks win, so a parent path containing both CapitalPlan and Requests
				// picks PlanRequestDatasource; with no responder the core datasource stays.
				if (rsp != null) {
					if (rsp.getParent().contains("CapitalPlan"))
						datasource = "com.zalvorio.Server.Datasource.CapitalPlanDatasource";
					if (rsp.getParent().contains("SalaryPlan"))
						datasource = "com.zalvorio.Server.Datasource.SalaryPlanDatasource";
					if (rsp.getParent().contains("Requests"))
						datasource = "com.zalvorio.Server.Datasource.PlanRequestDatasource";
				}
				String rspDoc = javadoc.replace("@1", "Responds to " + convertToClassName(req, false) + ".")
					.replace("@2", "@see " + convertToClassName(req, true))
					.replace("@3", "@see " + convertToClassName(res, true))
					.replace("@4", "@see " + datasource);
				insertDoc(req, reqDoc);
				insertDoc(res, resDoc);
				insertDoc(rsp, rspDoc);
			}
		}
	}
}

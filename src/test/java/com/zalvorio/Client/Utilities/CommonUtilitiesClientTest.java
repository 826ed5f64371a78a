package com.zalvorio.Client.Utilities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The gzip size of an object is the length of its whole compressed serialized form.
 */
public class CommonUtilitiesClientTest
{
	@Test
	public void gzipSizeIsTheLengthOfTheWholeCompressedForm() throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos))) {
			oos.writeObject("hello");
		}
		assertEquals(bos.size(), CommonUtilitiesClient.sizeOfGZIPObject("hello"));
	}
}

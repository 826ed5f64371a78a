package com.zalvorio.Server.Responders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** What the tests send between client and server goes through here, as through the client's pipe. */
public final class ClientPipe {

	private ClientPipe() {
	}

	/** A request or a response as the other side receives it: serialized by the client's pipe. */
	@SuppressWarnings("unchecked")
	public static <T> T sent(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return (T)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}

package com.zalvorio.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Locale.GetLocaleInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.Locale.GetLocaleInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.Session.ExchangePublicKeyRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.ExchangePublicKeyResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.ReleaseSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.UpdateSessionRequest;
import com.zalvorio.ClientServer.Utilities.Encryption.DH;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedRequest;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedResponse;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * Logs in to the server that Maven runs in Tomcat (FMWWebServlet on the database that
 * 006_Server/src/main/resources/db/create.sh makes), sending RequestBatches as the client's
 * SessionManager and ClientToServerPipe do. The servlet's address is the system property fmw.url.
 */
public class FMWWebServletIT {

	private static final String URL = System.getProperty("fmw.url", "http://localhost:8080/fmw/FMWWebServlet");
	private static final Locale LOCALE = new Locale("en", "US");

	private SecretKey secretKey;
	private long secretKeyIndex = -1;

	@Test
	public void seededUserLogsInAndReleasesTheSession() throws Exception {
		exchangeKeys("ADMIN");
		ResponseBatch login = send(new RequestBatch(new GetSessionRequest(false, secretKeyIndex, null, false, null),
				"ADMIN", "admin", 0, RequestBatch.DB_AUTO_COMMIT, LOCALE));
		assertFalse(errors(login), login.containsErrors());
		GetSessionResponse session = (GetSessionResponse)login.getResponsesByType("GetSessionResponse").firstElement();
		assertTrue(session.sessionNo > 0);
		assertEquals("ADMIN", session.user.getUserName());

		ResponseBatch locale = send(new RequestBatch(new GetLocaleInfoRequest(), "ADMIN", "admin", session.sessionNo,
				RequestBatch.DB_NO_CONNECTION, LOCALE));
		assertFalse(errors(locale), locale.containsErrors());
		GetLocaleInfoResponse info = (GetLocaleInfoResponse)locale.getResponsesByType("GetLocaleInfoResponse").firstElement();
		assertEquals("User could not be authenticated", info.localeInfo.getLocaleString("ERR-S-0004"));

		ResponseBatch release = send(new RequestBatch(new ReleaseSessionRequest(), "ADMIN", "admin", session.sessionNo,
				RequestBatch.DB_AUTO_COMMIT, LOCALE));
		assertFalse(errors(release), release.containsErrors());
		ResponseBatch keepAlive = send(new RequestBatch(new UpdateSessionRequest(), "ADMIN", "admin", session.sessionNo,
				RequestBatch.DB_NO_CONNECTION, LOCALE));
		assertEquals("S-0003", firstError(keepAlive));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		exchangeKeys("ADMIN");
		ResponseBatch login = send(new RequestBatch(new GetSessionRequest(false, secretKeyIndex, null, false, null),
				"ADMIN", "wrong", 0, RequestBatch.DB_AUTO_COMMIT, LOCALE));
		assertEquals("S-0004", firstError(login));
		assertTrue(login.getResponsesByType("GetSessionResponse").isEmpty());
	}

	/** As SessionManager.connect: the keys are exchanged in an unsealed batch before the log-in. */
	private void exchangeKeys(String userName) throws Exception {
		DH dh = new DH(DH.TYPE_DEFAULT_PARAMETERS);
		RequestBatch batch = new RequestBatch(new ExchangePublicKeyRequest(dh.getDHPublicKey()), userName, "", 0,
				RequestBatch.DB_NO_CONNECTION, LOCALE);
		batch.setSeal(false);
		ResponseBatch response = send(batch);
		assertFalse(errors(response), response.containsErrors());
		ExchangePublicKeyResponse keys = (ExchangePublicKeyResponse)response.getResponsesByType("ExchangePublicKeyResponse").firstElement();
		secretKey = dh.getSecretKey(keys.getPublicKey());
		secretKeyIndex = keys.getSecretKeyIndex();
	}

	/** As ClientToServerPipe.sendRequestBatch: a SealedRequest posted, a SealedResponse read back. */
	private ResponseBatch send(RequestBatch batch) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL(URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "binary/x-java-serialized");
		try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
			out.writeObject(new SealedRequest(batch, secretKeyIndex, secretKey, batch.seal(), 1, 2048));
		}
		try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
			return ((SealedResponse)in.readObject()).getResponseBatch(secretKey);
		}
		finally {
			connection.disconnect();
		}
	}

	private static String firstError(ResponseBatch batch) {
		return batch.containsErrors() ? batch.getErrors().firstElement().getErrorNumber() : null;
	}

	private static String errors(ResponseBatch batch) {
		StringBuilder s = new StringBuilder();
		for (ErrorResponse error : batch.getErrors()) {
			s.append(error.getErrorNumber()).append(' ').append(error.getErrorKey()).append(' ').append(error.getErrorAdditionalInfo()).append('\n');
		}
		return s.toString();
	}
}

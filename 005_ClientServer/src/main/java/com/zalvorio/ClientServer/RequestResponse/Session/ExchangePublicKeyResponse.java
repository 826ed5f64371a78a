/*
 * Answers the key exchange by bundling a Diffie-Hellman public key with a secret key index and an
 * encrypt flag. All three are fixed at construction and exposed only through getters.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

import javax.crypto.interfaces.DHPublicKey;

public class ExchangePublicKeyResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	private DHPublicKey publicKey;
	/**
	 * Only stored and returned here; GetSessionRequest takes a long of the same name in its
	 * constructor.
	 */
	private long secretKeyIndex;
	private boolean encrypt;

	public ExchangePublicKeyResponse(DHPublicKey publicKey, long secretKeyIndex, boolean encrypt) {
		this.publicKey=publicKey;
		this.secretKeyIndex=secretKeyIndex;
		this.encrypt=encrypt;
	}

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "ExchangePublicKeyResponse";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String str) {
		return false;
	}

	public DHPublicKey getPublicKey() {
		return this.publicKey;
	}

	public long getSecretKeyIndex() {
		return secretKeyIndex;
	}
	
	public boolean isEncrypt() {
		return encrypt;
	}

}

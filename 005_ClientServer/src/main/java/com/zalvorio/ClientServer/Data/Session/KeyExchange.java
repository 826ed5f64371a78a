/*
 * Holds the data for one Diffie-Hellman key exchange: an index for a secret key, a DH public key
 * fixed at construction, and an encrypt flag that starts as true until setEncrypt changes it.
 */
package com.zalvorio.ClientServer.Data.Session;

import javax.crypto.interfaces.DHPublicKey;

public class KeyExchange {

	private long secretKeyIndex;
	private DHPublicKey publicKey;
	private boolean encrypt = true;
	   
	public KeyExchange(long secretKeyIndex, DHPublicKey publicKey)
	{
		this.secretKeyIndex = secretKeyIndex;
		this.publicKey = publicKey;
	}
	
	public long getSecretKeyIndex() {
		return secretKeyIndex;
	}
	public DHPublicKey getPublicKey() {
		return publicKey;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
}

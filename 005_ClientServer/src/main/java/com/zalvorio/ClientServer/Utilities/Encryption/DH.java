package com.zalvorio.ClientServer.Utilities.Encryption;

import java.security.AlgorithmParameterGenerator;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One side of a Diffie-Hellman key exchange. The side that starts creates its key pair from a
 * type; the other side creates its pair from the parameters of the first side's public key. Each
 * side then derives the same secret key from the other's public key, a key of
 * EncryptionParams.ALGORITHM_TYPE for Sealed.
 */
public class DH {

    /** Use the provider's precomputed group of this size */
    public static final int TYPE_DEFAULT_PARAMETERS = 1;

    /** Generate new group parameters of this size (slow) */
    public static final int TYPE_GENERATE_PARAMETERS = 2;

    private static final int KEY_SIZE = 2048;

    private static final int GENERATED_KEY_SIZE = 1024;

    /** AES-192 keys are 24 bytes */
    private static final int SECRET_KEY_LENGTH = 24;

    private final KeyPair keyPair;

    /**
     * @param type TYPE_DEFAULT_PARAMETERS or TYPE_GENERATE_PARAMETERS
     */
    public DH(int type) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        if (type == TYPE_GENERATE_PARAMETERS) {
            AlgorithmParameterGenerator paramGenerator = AlgorithmParameterGenerator.getInstance("DH");
            paramGenerator.init(GENERATED_KEY_SIZE);
            generator.initialize(paramGenerator.generateParameters().getParameterSpec(DHParameterSpec.class));
        } else {
            generator.initialize(KEY_SIZE);
        }
        keyPair = generator.generateKeyPair();
    }

    /**
     * The other side of an exchange, using the parameters of the first side's public key.
     */
    public DH(DHParameterSpec params) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(params);
        keyPair = generator.generateKeyPair();
    }

    public DHPublicKey getDHPublicKey() {
        return (DHPublicKey) keyPair.getPublic();
    }

    /**
     * The secret key shared with the owner of the other public key: the first 24 bytes of the
     * SHA-256 digest of the agreed secret.
     */
    public SecretKey getSecretKey(DHPublicKey otherPublicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(otherPublicKey, true);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(digest, 0, SECRET_KEY_LENGTH, EncryptionParams.ALGORITHM_TYPE);
    }
}

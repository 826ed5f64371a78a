/*
 * Command-line check that two DH instances derive equal secret keys from each other's public keys,
 * and that a value sealed with one key opens with the other. With no arguments it runs type 1, and
 * with the single argument -gen it runs type 2. Any other arguments print the usage text and
 * return.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

public class DHDemo {

    private static final String USAGE =
            "\nHow to use: ./DHDemo [-gen]";

    public static void main(String argv[]) {
        if (argv.length == 0) {
            runDHDemo(1);

        } else if (argv.length == 1 && argv[0].equals("-gen")) {
            runDHDemo(2);

        } else {
            System.out.println(USAGE);
            return;
        }

    }

    public static void runDHDemo(int type) {
        try {

            DH alice = new DH(type); //create for alice
            // Bob is built from the parameters of Alice's public key instead of a type number, so
            // both sides share those parameters.
            DH bob = new DH(alice.getDHPublicKey().getParams());//create for bob

            //use the public key's params to generate the same secret key
            SecretKey akey = alice.getSecretKey(bob.getDHPublicKey());
            SecretKey bkey = bob.getSecretKey(alice.getDHPublicKey());

            // Nothing more is printed when the two keys differ.
            if (akey.equals(bkey)) {
                System.out.println("MATCH " + akey.getEncoded());
                System.out.println("MATCH " + bkey.getEncoded());

                //use the product's cipher (AES in GCM mode)
                Cipher encrypt = Cipher.getInstance(EncryptionParams.CIPHER_TYPE);
                encrypt.init(Cipher.ENCRYPT_MODE, akey);

                String text = "MARTA";
                SealedObject so = new SealedObject(text,encrypt);
                // Opening with bkey yields the original string because it equals the key used to
                // encrypt.
                System.out.println(so.getObject(bkey));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

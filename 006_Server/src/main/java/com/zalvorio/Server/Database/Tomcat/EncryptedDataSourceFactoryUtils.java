package com.zalvorio.Server.Database.Tomcat;

import com.zalvorio.ClientServer.Utilities.PwdEncryption.PasswordUtil;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * Decrypts a Resource attribute of context.xml (such as the password) that was encrypted with the
 * client's Encrypt String utility, so the data source factories get the plain value. A value that
 * does not decrypt is taken as plain text and left as it is.
 */
public class EncryptedDataSourceFactoryUtils {

	public void findDecryptAndReplace(String name, Reference reference) {
		for (int i = 0; i < reference.size(); i++) {
			RefAddr addr = reference.get(i);
			if (!addr.getType().equals(name) || addr.getContent() == null) {
				continue;
			}
			String plain = PasswordUtil.decrypt(addr.getContent().toString(), "ENCRYPTION_KEY_PLACEHOLDER");
			if (plain != null) {
				reference.remove(i);
				reference.add(i, new StringRefAddr(name, plain));
			}
			return;
		}
	}
}

package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.bc.BouncyCastleDecryptor;
import org.alrania.io.Directory;

/**
 * Decrypts PGP files into a folder, checking signatures when a verification key is set.
 */
public final class FileDecryptor {

    private final BouncyCastleDecryptor decryptor;
    private Key verificationKey;

    public FileDecryptor(BouncyCastleDecryptor decryptor) {
        this.decryptor = Preconditions.checkNotNull(decryptor, "decryptor");
    }

    /** Sets the public key that signatures of the decrypted messages are checked with. */
    public void setVerificationKey(Key verificationKey) {
        this.verificationKey = verificationKey;
    }

    /**
     * Writes the plain text of encrypted to folder/name.
     *
     * @throws CryptoException if the file is no PGP message, no secret key of privateKey opens
     *             it, or the passphrase is wrong
     */
    public FileDecryptionResult decryptToFolder(File encrypted, Directory folder, String name, Key privateKey,
            String passphrase) throws IOException, CryptoException {
        return decryptor.decrypt(encrypted, folder.getFile(name), privateKey, passphrase, verificationKey);
    }

    /** @return the ID of the key the file was encrypted for, or null when it names none */
    public Long getEncryptionKeyId(File encrypted) throws IOException, CryptoException {
        return decryptor.getEncryptionKeyId(encrypted);
    }
}

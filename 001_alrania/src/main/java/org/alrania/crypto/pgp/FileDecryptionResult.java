/*
 * Holds what one decryption produced: the file the plain text was written to, what the signature
 * check found, and whether the integrity check passed. All three values are set once in the
 * constructor and never change.
 */
package org.alrania.crypto.pgp;

import java.io.File;

public final class FileDecryptionResult {

    private final File decryptedFile;
    private final MessageAuthenticationStatus authenticationStatus;
    private final boolean messageIntegrity;

    public FileDecryptionResult(File decryptedFile, MessageAuthenticationStatus authenticationStatus,
            boolean messageIntegrity) {
        this.decryptedFile = decryptedFile;
        this.authenticationStatus = authenticationStatus;
        this.messageIntegrity = messageIntegrity;
    }

    public File decryptedFile() {
        return decryptedFile;
    }

    public MessageAuthenticationStatus authenticationStatus() {
        return authenticationStatus;
    }

    /** @return whether the message was integrity protected and its integrity check passed */
    public boolean messageIntegrity() {
        return messageIntegrity;
    }
}

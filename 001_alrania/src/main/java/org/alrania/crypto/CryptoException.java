package org.alrania.crypto;

/**
 * A message or key that cannot be read, opened or decrypted.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}

package org.alrania.crypto.pgp;

/**
 * What the signature check of a decrypted message found.
 */
public enum MessageAuthenticationStatus {
    /** The message carries no signature. */
    NOT_SIGNED,
    /** The message is signed, but no verification key was set to check it. */
    NO_VERIFICATION_KEY,
    /** The signature verifies with the verification key. */
    AUTHENTICATION_SUCCEEDED,
    /** The signature does not verify with the verification key, or was made by another key. */
    AUTHENTICATION_FAILED
}

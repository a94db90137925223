package org.alrania.crypto.pgp.bc;

/**
 * PGP on BouncyCastle's lightweight API, which needs no JCE provider to be installed.
 */
public final class BouncyCastlePgpProvider {

    private static final BouncyCastlePgpProvider INSTANCE = new BouncyCastlePgpProvider();

    public static BouncyCastlePgpProvider getInstance() {
        return INSTANCE;
    }

    public BouncyCastleDecryptor getDecryptor() {
        return new BouncyCastleDecryptor();
    }

    public BouncyCastleKeyStreamExaminer getKeyStreamExaminer() {
        return new BouncyCastleKeyStreamExaminer();
    }

    private BouncyCastlePgpProvider() {
    }
}

/*
 * Lists the IDs of the usable decryption keys in a secret key ring collection read from a stream,
 * armored or binary. It walks each ring and each key in it, keeping keys that hold private key
 * material and whose public part can encrypt. PGPException while parsing becomes CryptoException,
 * and IOException passes through unchanged.
 */
package org.alrania.crypto.pgp.bc;

import com.google.common.primitives.Longs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.alrania.crypto.CryptoException;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * Reads what key data, armored or binary, holds.
 */
public final class BouncyCastleKeyStreamExaminer {

    /**
     * Package-private, so instances come from BouncyCastlePgpProvider.
     */
    BouncyCastleKeyStreamExaminer() {
    }

    /**
     * @return the IDs of the secret keys in keyData that can decrypt messages; the stream is left
     *         open
     */
    public long[] findDecryptionKeyIds(InputStream keyData) throws IOException, CryptoException {
        List<Long> ids = new ArrayList<Long>();
        try {
            for (PGPSecretKeyRing ring : new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyData),
                    new BcKeyFingerprintCalculator())) {
                for (PGPSecretKey key : ring) {
                    // Keys with an empty private part cannot decrypt and are skipped, and keys not
                    // flagged for encryption are skipped too.
                    if (!key.isPrivateKeyEmpty() && key.getPublicKey().isEncryptionKey()) {
                        ids.add(key.getKeyID());
                    }
                }
            }
        } catch (PGPException e) {
            throw new CryptoException("Could not read the secret keys: " + e.getMessage(), e);
        }
        // Yields an empty array when no key qualifies.
        return Longs.toArray(ids);
    }
}

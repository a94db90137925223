/*
 * Decrypts a PGP file with the secret key whose ID the message names, then streams the literal
 * data to a target file, checking a one-pass signature along the way when a verification key is
 * given. The public decrypt opens the file and key data. readEncryptedDataList skips an optional
 * marker packet and returns the list of encrypted session packets. The private decrypt unwraps
 * compression, prepares the signature check, copies the data and builds the result.
 * getEncryptionKeyId reuses the list reader to report a recipient key ID without decrypting
 * anything. PGPException becomes CryptoException at the public methods.
 */
package org.alrania.crypto.pgp.bc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.FileDecryptionResult;
import org.alrania.crypto.pgp.Key;
import org.alrania.crypto.pgp.MessageAuthenticationStatus;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;

/**
 * Decrypts PGP messages, armored or binary, compressed or not, and checks one-pass signatures.
 */
public final class BouncyCastleDecryptor {

    /**
     * Package-private, so instances come from BouncyCastlePgpProvider.
     */
    BouncyCastleDecryptor() {
    }

    /**
     * Writes the plain text of encrypted to target.
     *
     * @param verificationKey the public key to check a signature with, or null to check none
     */
    public FileDecryptionResult decrypt(File encrypted, File target, Key privateKey, String passphrase,
            @Nullable Key verificationKey) throws IOException, CryptoException {
        // Both streams close when the block ends, including the early return from inside the loop
        // once a key is found.
        try (InputStream in = new FileInputStream(encrypted); InputStream keyData = privateKey.getKeyData()) {
            // PGPUtil.getDecoderStream detects armor, so the secret key data may be armored text
            // or binary.
            PGPSecretKeyRingCollection secretKeys = new PGPSecretKeyRingCollection(
                    PGPUtil.getDecoderStream(keyData), new BcKeyFingerprintCalculator());
            // Recipients are tried in packet order, and the first one whose key ID is in the
            // secret key rings is used. Packets that are not public-key encrypted are skipped.
            for (PGPEncryptedData data : readEncryptedDataList(in)) {
                if (data instanceof PGPPublicKeyEncryptedData) {
                    PGPPublicKeyEncryptedData keyEncrypted = (PGPPublicKeyEncryptedData) data;
                    PGPSecretKey secretKey = secretKeys.getSecretKey(keyEncrypted.getKeyID());
                    if (secretKey != null) {
                        // A wrong passphrase makes extractPrivateKey throw PGPException, which the
                        // catch below turns into CryptoException.
                        PGPPrivateKey key = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(
                                new BcPGPDigestCalculatorProvider()).build(passphrase.toCharArray()));
                        return decrypt(keyEncrypted, key, target, verificationKey);
                    }
                }
            }
            // Reached when the message names no public-key recipient, or when none of their key
            // IDs is in the given key data.
            throw new CryptoException("No secret key in the private key can decrypt " + encrypted);
        } catch (PGPException e) {
            // Also covers PGPException thrown from the private decrypt, which lets it propagate up
            // to here.
            throw new CryptoException("Could not decrypt " + encrypted + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the decrypted packets in this order: optional compressed data, optional one-pass
     * signature list, literal data, and then the signature list that goes with the one-pass list.
     */
    private static FileDecryptionResult decrypt(PGPPublicKeyEncryptedData data, PGPPrivateKey key, File target,
            @Nullable Key verificationKey) throws IOException, PGPException {
        BcPGPObjectFactory objects = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(key)));
        Object object = objects.nextObject();
        // One level of compression is unwrapped. The factory is replaced so that every later read,
        // including the trailing signature list, comes from the decompressed stream.
        if (object instanceof PGPCompressedData) {
            objects = new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream());
            object = objects.nextObject();
        }
        // Stays NOT_SIGNED unless a one-pass signature list appears.
        MessageAuthenticationStatus status = MessageAuthenticationStatus.NOT_SIGNED;
        PGPOnePassSignature signature = null;
        if (object instanceof PGPOnePassSignatureList) {
            // Only the first one-pass signature of the list is used.
            PGPOnePassSignature onePass = ((PGPOnePassSignatureList) object).get(0);
            status = MessageAuthenticationStatus.NO_VERIFICATION_KEY;
            if (verificationKey != null) {
                // Set to failed up front, so a signer key missing from the verification key data
                // ends as AUTHENTICATION_FAILED rather than as unchecked.
                status = MessageAuthenticationStatus.AUTHENTICATION_FAILED;
                // The verification key data is parsed afresh as public key rings for each message.
                PGPPublicKey publicKey = readPublicKeys(verificationKey).getPublicKey(onePass.getKeyID());
                if (publicKey != null) {
                    onePass.init(new BcPGPContentVerifierBuilderProvider(), publicKey);
                    signature = onePass;
                }
            }
            // Moves past the one-pass list to the packet that should hold the literal data.
            object = objects.nextObject();
        }
        // Any other packet here, or null at end of stream, is rejected.
        if (!(object instanceof PGPLiteralData)) {
            throw new PGPException("the message holds no literal data");
        }
        // The target file is created or overwritten. Both streams close before the trailing
        // signature list is read.
        try (InputStream literal = ((PGPLiteralData) object).getInputStream();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            // Copies in 8 KB chunks and feeds the same bytes to the signature, so the check covers
            // exactly the plain text that was written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = literal.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                if (signature != null) {
                    signature.update(buffer, 0, read);
                }
            }
        }
        // The signature list follows the literal data, so it can only be read after the literal
        // stream has been drained.
        if (signature != null) {
            PGPSignatureList signatures = (PGPSignatureList) objects.nextObject();
            status = signature.verify(signatures.get(0))
                    ? MessageAuthenticationStatus.AUTHENTICATION_SUCCEEDED
                    : MessageAuthenticationStatus.AUTHENTICATION_FAILED;
        }
        // The integrity flag is false for a message without integrity protection. Otherwise verify
        // checks the modification detection code over the data read above.
        return new FileDecryptionResult(target, status, data.isIntegrityProtected() && data.verify());
    }

    /**
     * Parses the key data, armored or binary, as public key rings. The stream is closed here and
     * also stays registered with the Key's Closer.
     */
    private static PGPPublicKeyRingCollection readPublicKeys(Key key) throws IOException, PGPException {
        try (InputStream keyData = key.getKeyData()) {
            return new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyData), new BcKeyFingerprintCalculator());
        }
    }

    /** @return the ID of the key the file was encrypted for, or null when it names none */
    public Long getEncryptionKeyId(File encrypted) throws IOException, CryptoException {
        // Reads only up to the encrypted data list, so no key or passphrase is needed.
        try (InputStream in = new FileInputStream(encrypted)) {
            for (PGPEncryptedData data : readEncryptedDataList(in)) {
                if (data instanceof PGPPublicKeyEncryptedData) {
                    // The first public-key recipient's ID is returned, even if the message names
                    // several.
                    return ((PGPPublicKeyEncryptedData) data).getKeyID();
                }
            }
        }
        // Null when the list holds no public-key encrypted packet.
        return null;
    }

    /**
     * The first packet after an optional marker packet must be the encrypted data list. A
     * signed-only or literal message therefore ends in CryptoException.
     */
    private static PGPEncryptedDataList readEncryptedDataList(InputStream in) throws CryptoException {
        Object object;
        try {
            BcPGPObjectFactory objects = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in));
            object = objects.nextObject();
            if (object instanceof PGPMarker) {
                object = objects.nextObject();
            }
        } catch (IOException e) {
            // Input the decoder cannot parse fails as an IOException and is rewrapped with its
            // cause kept.
            throw new CryptoException("The file is no PGP message: " + e.getMessage(), e);
        }
        if (!(object instanceof PGPEncryptedDataList)) {
            throw new CryptoException("The file is no PGP encrypted message.");
        }
        return (PGPEncryptedDataList) object;
    }
}

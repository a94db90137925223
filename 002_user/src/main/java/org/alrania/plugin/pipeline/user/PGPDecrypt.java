/*
 * Decrypts every input file of a pipeline step with a PGP private key, optionally checks
 * signatures with a public key, and registers each decrypted file as an output paired with its
 * source. run stores the context, configures logging and loads both keys and the passphrase into
 * fields that all later helpers read, so these must be set before decryptFiles runs. Each file is
 * decrypted into a fresh random-named subfolder of its own folder, rejected if signature
 * verification failed, moved up beside the input, and the subfolder is deleted. Keys are closed
 * when run ends, and a failed decryption triggers best-effort logging of the key IDs involved.
 */
package org.alrania.plugin.pipeline.user;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.AsciiKey;
import org.alrania.crypto.pgp.FileBasedKey;
import org.alrania.crypto.pgp.FileDecryptionResult;
import org.alrania.crypto.pgp.FileDecryptor;
import org.alrania.crypto.pgp.Key;
import org.alrania.crypto.pgp.MessageAuthenticationStatus;
import org.alrania.crypto.pgp.bc.BouncyCastlePgpProvider;
import org.alrania.io.Directory;
import org.alrania.plugin.sdk.DataElement;
import org.alrania.plugin.sdk.DataType;
import org.alrania.plugin.sdk.InputFile;
import org.alrania.plugin.sdk.pipeline.PipelinePlugin;
import org.alrania.plugin.sdk.pipeline.PipelinePluginContext;
import org.alrania.plugin.sdk.pipeline.PipelinePluginInput;
import org.alrania.plugin.sdk.pipeline.PipelinePluginOutput;
import org.alrania.plugin.sdk.pipeline.PluginResult;

public final class PGPDecrypt extends PipelinePlugin
{
    private static final String LINE_BREAK = System.getProperty("line.separator");
    private static final String LOGGER_NAME = "alrania.plugin.pgp.decrypt";

    /**
     * Names of the data elements read from the context; for each key, the inline data element wins
     * over the file path element.
     */
    private static final String ENABLE_LOGGING_DE = "Alrania.PGP.WriteLog";
    private static final String PRIVATE_KEY_FILE_DATA_DE = "Alrania.PGP.PrivateKeyData";
    private static final String PRIVATE_KEY_FILE_PATH_DE = "Alrania.PGP.PrivateKeyFile";
    private static final String PASSPHRASE_DE = "Alrania.PGP.Passphrase";
    private static final String VERIFICATION_KEY_DATA_DE = "Alrania.PGP.KeyDataForVerification";
    private static final String VERIFICATION_KEY_FILE_DE = "Alrania.PGP.KeyFileForVerification";

    /**
     * Entry point that constructs the plugin and calls the inherited no-argument run.
     */
    public static void main(String[] args)
    {
        new PGPDecrypt().run();
    }

    /**
     * Per-run state set by run and read by the helpers, so the helpers are only meaningful while
     * run is in progress.
     */
    private PipelinePluginContext context;
    private Logger logger;
    private Key privateKey;
    private Key publicKey;
    private String passphrase;

    @Override
    public PluginResult run(PipelinePluginInput input,
            PipelinePluginOutput output, PipelinePluginContext context)
            throws Exception {
        this.context = context;

        configureLogger();
        // Loaded before the try because getPrivateKey throws when neither key element is set, and
        // then there is nothing to close.
        privateKey = getPrivateKey();
        try {
            // The passphrase is mandatory: a missing element throws here, but the finally block
            // still closes the private key.
            passphrase = getInputString(PASSPHRASE_DE);
            // The verification key is optional; null means signatures are not checked against a
            // supplied key.
            publicKey = getKey(VERIFICATION_KEY_DATA_DE, VERIFICATION_KEY_FILE_DE);
            logInputData();
            decryptFiles(input, output);
        } finally {
            privateKey.close();
            if (publicKey != null) {
                publicKey.close();
            }
        }

        return PluginResult.SUCCESS;
    }

    private void configureLogger() {
        logger = getLogger(context, LOGGER_NAME);
        // Logging is switched off entirely unless the boolean element is present and true.
        Level level = isLoggingEnabled() ? Level.ALL : Level.OFF;
        logger.setLevel(level);
    }

    private boolean isLoggingEnabled() {
        DataElement element = context.getDataElements().get(ENABLE_LOGGING_DE, DataType.BOOLEAN);
        return element != null && (boolean) element.getValue();
    }

    private Key getPrivateKey() throws Exception {
        Key key = getKey(PRIVATE_KEY_FILE_DATA_DE, PRIVATE_KEY_FILE_PATH_DE);
        if (key == null) {
            String message = String.format("One of the data elements $%s or $%s must be set.",
                    PRIVATE_KEY_FILE_DATA_DE, PRIVATE_KEY_FILE_PATH_DE);
            throw new Exception(message);
        }
        return key;
    }

    /**
     * Returns inline key data if non-empty, otherwise a key read from the file path if non-empty,
     * otherwise null; empty strings count as unset.
     */
    private Key getKey(String keyDataName, String keyFileName) {
        // first get the key file contents
        String keyData = getOptionalString(keyDataName);
        if (!Strings.isNullOrEmpty(keyData)) {
            return new AsciiKey(keyData.trim());
        }
        // if no key data provided, try path to key file
        String keyFilePath = getOptionalString(keyFileName);
        if (!Strings.isNullOrEmpty(keyFilePath)) {
            File file = new File(keyFilePath);
            return new FileBasedKey(file);
        }
        return null;
    }

    private String getOptionalString(String name) {
        DataElement element = context.getDataElements().get(name, DataType.STRING);
        // A missing element yields null here, whereas getInputString throws for it.
        return element == null ? null : (String) element.getValue();
    }

    private String getInputString(String name) {
        DataElement element = context.getDataElements().get(name, DataType.STRING);
        if (element == null) {
            throw new RuntimeException("Missing data element " + name);
        }
        return (String) element.getValue();
    }

    private void decryptFiles(PipelinePluginInput input, PipelinePluginOutput output) throws Exception {
        // Numbering starts at 1, so the third input file is decrypted under the name
        // decrypted_file_3.
        int index = 1;
        for (InputFile file : input.getInputFiles().getFiles()) {
            File decryptedFile = decryptInputFile(file, index);
            output.getOutputFiles().add(decryptedFile, file);
            index += 1;
        }
    }

    private File decryptInputFile(InputFile file, int index) throws Exception {
        logger.info("Now decrypting the file " + file.getFile().getAbsolutePath());
        // A new decryptor is built for each file, so the verification key is set again each time.
        FileDecryptor decryptor = new FileDecryptor(BouncyCastlePgpProvider.getInstance().getDecryptor());
        Directory directory = Directory.parentOf(file.getFile());
        // The decrypted file is written first into a UUID-named subfolder, so a file that fails
        // the signature check is never moved beside the input.
        Directory tempDirectory = createParentFolder(directory);
        FileDecryptionResult result = null;
        try {
            if (publicKey != null) {
                decryptor.setVerificationKey(publicKey);
            }
            result = runDecryptor(file, index, decryptor, tempDirectory, privateKey);
            verifySignedFile(result);
            File decryptedFile = result.decryptedFile();
            Files.move(decryptedFile, directory.getFile(decryptedFile.getName()));
        } finally {
            // Runs on success and failure alike, so no subfolder is left for the next file.
            tempDirectory.delete();
        }
        // result is non-null here, because any exception in the try propagates before this line is
        // reached.
        return directory.getFile(result.decryptedFile().getName());
    }

    private Directory createParentFolder(Directory directory) throws Exception {
        Directory tempDirectory = directory.subDirectory(UUID.randomUUID().toString());
        if (!tempDirectory.createOnDisk()) {
            throw new Exception("Could not create the folder \"" +
                    tempDirectory.getAbsolutePath() + "\". Make sure the alrania user " +
                    "has sufficient permissions to create this folder.");
        }
        logger.fine("The decrypted file will be created in " + tempDirectory);
        return tempDirectory;
    }

    private FileDecryptionResult runDecryptor(InputFile file, int index,
            FileDecryptor decryptor, Directory directory, Key key)
            throws IOException, CryptoException {
        // The flag lets the finally block log diagnostics only on failure while the original
        // exception still propagates.
        boolean succeeded = false;
        try {
            FileDecryptionResult result = decryptor.decryptToFolder(
                    file.getFile(),
                    directory,
                    "decrypted_file_" + index,
                    key,
                    passphrase);
            succeeded = true;
            logDecryptionResult(result);
            return result;
        } finally {
            if (!succeeded) {
                logDecryptionFailure(file, decryptor);
            }
        }
    }

    /**
     * Logs the returned file path, the authentication status and the integrity result for each
     * decrypted file.
     */
    private void logDecryptionResult(FileDecryptionResult result) {
        logger.info("Encrypted file: " + result.decryptedFile());
        logger.info("Message authentication status: " + result.authenticationStatus());
        logger.info("Message integrity: " + result.messageIntegrity());
    }

    private void verifySignedFile(FileDecryptionResult result)
            throws Exception {
        // Only AUTHENTICATION_FAILED is rejected; every other status, including an unsigned
        // message, passes.
        if (result.authenticationStatus() == MessageAuthenticationStatus.AUTHENTICATION_FAILED) {
            throw new Exception("The message was signed, but verification of the message signature failed.");
        }
    }

    private void logInputData() {
        StringBuilder builder = new StringBuilder();
        // Only the file path element decides the wording; when it is empty the key is reported as
        // inline data without its content.
        String privateKeyFile = getOptionalString(PRIVATE_KEY_FILE_PATH_DE);
        if (Strings.isNullOrEmpty(privateKeyFile)) {
            builder.append("The private key was provided directly as input. [Content not logged.]").append(LINE_BREAK);
        } else {
            builder.append("Private key file (for decryption): ").append(privateKeyFile).append(LINE_BREAK);
        }
        if (publicKey != null) {
            String verificationKeyFile = getOptionalString(VERIFICATION_KEY_FILE_DE);
            if (Strings.isNullOrEmpty(verificationKeyFile)) {
                builder.append("A public key for signature verification was provided [not shown].").append(LINE_BREAK);
            } else {
                builder.append("Public key file (for signature verification): ").append(verificationKeyFile)
                        .append(LINE_BREAK);
            }
        } else {
            builder.append("No public key was provided for signature verification.").append(LINE_BREAK);
        }
        // The passphrase is never written to the log.
        builder.append("Passphrase: [not shown]");
        logger.info(builder.toString());
    }

    private void logDecryptionFailure(InputFile file, FileDecryptor decryptor)
            throws IOException, CryptoException {
        logger.info("The file could not be decrypted.");
        // Boxed Long so that null can mark a key ID that could not be read.
        Long keyId = null;
        try {
            keyId = decryptor.getEncryptionKeyId(file.getFile());
        }
        catch (Exception e) {
            // Failure to read the key ID is not fatal.
        }
        if (keyId != null) {
            logger.info("The ID of the key used for encryption (this should match a key ID in the "
                    + "private key file): 0x" + Long.toHexString(keyId));
            // The list of available keys is only logged when the encryption key ID is known, so
            // the two can be compared.
            logAvailableDecryptionKeyIds();
        } else {
            logger.info("I could not figure out the ID of the key used for encryption.");
        }
    }

    private void logAvailableDecryptionKeyIds() {
        Key key = null;
        try {
            // Loads a separate Key instance from the data elements; it is closed in this method's
            // finally block, independently of the field closed by run.
            key = getPrivateKey();
            long[] keyIds = BouncyCastlePgpProvider.getInstance().getKeyStreamExaminer()
                    .findDecryptionKeyIds(key.getKeyData());
            StringBuilder builder = new StringBuilder("The private key ")
                    .append(" contains the following keys for decryption:")
                    .append(LINE_BREAK);
            // Each decryption key ID is written in hex on its own line.
            for (long id : keyIds) {
                builder.append("0x").append(Long.toHexString(id)).append(LINE_BREAK);
            }
            logger.info(builder.toString());
        } catch (Exception e) {
            // Listing the key IDs is best-effort; failures are ignored.
        } finally {
            if (key != null) {
                try {
                    key.close();
                } catch (Exception ignore) {
                    // ignore
                }
            }
        }
    }

}

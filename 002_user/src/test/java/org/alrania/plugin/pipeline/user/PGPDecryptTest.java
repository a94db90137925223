/*
 * Runs the PGP decrypt pipeline plugin on encrypted test resources copied into a temporary folder.
 * Job properties give it a private key, inline or as a file, a passphrase and an optional key for
 * signature checks. Helpers build those properties from name/value pairs, copy resources, run the
 * plugin and require SUCCESS. Failures are checked by exact message or, when no message is given,
 * by CryptoException type, and each check also requires that no folder is left under the temporary
 * root. One test captures the plugin's java.util.logging output to find key IDs logged after a
 * wrong passphrase.
 */
package org.alrania.plugin.pipeline.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.alrania.crypto.CryptoException;
import org.alrania.io.Directory;
import org.alrania.io.FileFilters;
import org.alrania.plugin.sdk.InputFile;
import org.alrania.plugin.sdk.pipeline.PipelinePluginContext;
import org.alrania.plugin.sdk.pipeline.PipelinePluginInput;
import org.alrania.plugin.sdk.pipeline.PipelinePluginOutput;
import org.alrania.plugin.sdk.pipeline.PluginResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PGPDecryptTest {

    /**
     * The key and the verification key are each set either as text in the property or as a path to
     * a file.
     */
    private static final String KEY_DATA = "Alrania.PGP.PrivateKeyData";
    private static final String KEY_FILE = "Alrania.PGP.PrivateKeyFile";
    private static final String PASSPHRASE = "Alrania.PGP.Passphrase";
    private static final String VERIFY_DATA = "Alrania.PGP.KeyDataForVerification";
    private static final String VERIFY_FILE = "Alrania.PGP.KeyFileForVerification";
    /**
     * The key ID that the log is expected to name.
     */
    private static final String DECRYPTION_KEY_ID = "0x25530f7dcdef558f";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decryptsEachFileBesideItsInput() throws Exception {
        // Output files are named decrypted_file_N after the position of their input and written
        // into the folder that holds the inputs.
        Map<File, InputFile> outputs = run(job(KEY_DATA, text("secret.asc"), PASSPHRASE, "secret"), "one.gpg", "two.asc");

        File first = new File(tmp.getRoot(), "decrypted_file_1");
        File second = new File(tmp.getRoot(), "decrypted_file_2");
        // The keys come back in input order.
        assertEquals(ImmutableList.of(first, second), ImmutableList.copyOf(outputs.keySet()));
        // Each output maps back to the InputFile it was decrypted from.
        assertEquals(new File(tmp.getRoot(), "two.asc"), outputs.get(second).getFile());
        assertEquals("first plain text\n", Files.toString(first, Charsets.UTF_8));
        assertEquals("second plain text\n", Files.toString(second, Charsets.UTF_8));
        // Only inputs and outputs remain, so no working file is left behind.
        assertEquals(ImmutableSet.of("one.gpg", "two.asc", "decrypted_file_1", "decrypted_file_2"),
                ImmutableSet.copyOf(tmp.getRoot().list()));
    }

    @Test
    public void readsThePrivateKeyFromAFile() throws Exception {
        // Same key, now given as a path to a file instead of inline text.
        run(job(KEY_FILE, copy("secret.asc").getPath(), PASSPHRASE, "secret"), "one.gpg", "two.asc");
        assertEquals("second plain text\n", Files.toString(new File(tmp.getRoot(), "decrypted_file_2"), Charsets.UTF_8));
    }

    @Test
    public void checksSignaturesWithTheVerificationKey() throws Exception {
        Properties job = job(KEY_DATA, text("secret.asc"), PASSPHRASE, "secret");
        // Without a verification key, a message signed by another key still decrypts.
        run(job, "signed-by-other.gpg");

        // With the matching public key, the signed file verifies and the unsigned one.gpg still
        // passes. Numbering restarts with each run, so signed.gpg's output replaces the earlier
        // decrypted_file_1.
        job.setProperty(VERIFY_FILE, copy("public.asc").getPath());
        run(job, "signed.gpg", "one.gpg");
        assertEquals("signed plain text\n", Files.toString(new File(tmp.getRoot(), "decrypted_file_1"), Charsets.UTF_8));

        // The inline verification key gives the same check, and a different signer now fails with
        // this exact message.
        job.remove(VERIFY_FILE);
        job.setProperty(VERIFY_DATA, text("public.asc"));
        assertFails("The message was signed, but verification of the message signature failed.", job,
                "signed-by-other.gpg");
    }

    @Test
    public void requiresAPrivateKeyAndAPassphrase() throws Exception {
        // Without a key, the message names both properties with a "$" prefix. Without the
        // passphrase, it names the missing element.
        assertFails("One of the data elements $" + KEY_DATA + " or $" + KEY_FILE + " must be set.",
                job(PASSPHRASE, "secret"), "one.gpg");
        assertFails("Missing data element " + PASSPHRASE, job(KEY_DATA, text("secret.asc")), "one.gpg");
    }

    @Test
    public void wrongPassphraseFailsAndLogsTheKeyIds() throws Exception {
        final StringBuilder log = new StringBuilder();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The plugin logs under this name, and the handler is removed in finally so it does not
        // reach other tests.
        Logger logger = Logger.getLogger("alrania.plugin.pgp.decrypt");
        logger.addHandler(handler);
        try {
            // WriteLog is set so the plugin writes the lines checked below.
            assertFails(null, job(KEY_DATA, text("secret.asc"), PASSPHRASE, "wrong", "Alrania.PGP.WriteLog", "true"),
                    "one.gpg");
        } finally {
            logger.removeHandler(handler);
        }
        String sep = System.getProperty("line.separator");
        // Two forms are expected. One message ends with "key file): " and the ID, followed by the
        // handler's own '\n'. The other puts the ID alone on a line between platform separators
        // inside one message.
        assertTrue(log.toString(), log.toString().contains("key file): " + DECRYPTION_KEY_ID + "\n"));
        assertTrue(log.toString(), log.toString().contains("decryption:" + sep + DECRYPTION_KEY_ID + sep));
    }

    @Test
    public void rejectsFilesThatTheKeyCannotDecrypt() throws Exception {
        // One input is encrypted for another key, one is a public key and not a message, and one
        // is not PGP at all. Each must end in CryptoException.
        Properties job = job(KEY_DATA, text("secret.asc"), PASSPHRASE, "secret");
        assertFails(null, job, "for-other.gpg");
        assertFails(null, job, "public.asc");
        new Directory(tmp.getRoot()).writeFileInUTF8("plain.txt", "no PGP here");
        assertFails(null, job, "plain.txt");
    }

    /**
     * A null message means only the exception type is checked. In both cases no folder may remain
     * under the temporary root, so working folders are removed even on failure.
     */
    private void assertFails(String message, Properties job, String input) throws Exception {
        try {
            run(job, input);
            fail();
        } catch (Exception e) {
            if (message == null) {
                assertTrue(e.toString(), e instanceof CryptoException);
            } else {
                assertEquals(message, e.getMessage());
            }
        }
        assertTrue(Iterables.isEmpty(new Directory(tmp.getRoot()).listContents(FileFilters.DIRECTORIES)));
    }

    /**
     * An input already present in the temporary root is used as it is, which lets a test write one
     * first. Otherwise it is copied from the resources.
     */
    private Map<File, InputFile> run(Properties job, String... inputNames) throws Exception {
        List<InputFile> inputs = new ArrayList<InputFile>();
        for (String name : inputNames) {
            File file = new File(tmp.getRoot(), name);
            inputs.add(new InputFile(file.exists() ? file : copy(name)));
        }
        PipelinePluginOutput output = new PipelinePluginOutput();
        PluginResult result = new PGPDecrypt().run(new PipelinePluginInput(inputs), output, new PipelinePluginContext(job));
        assertEquals(PluginResult.SUCCESS, result);
        return output.getOutputFiles().getFiles();
    }

    /**
     * Reads the arguments as name/value pairs, so their count must be even.
     */
    private static Properties job(String... namesAndValues) {
        Properties job = new Properties();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            job.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return job;
    }

    /**
     * Copies a resource under "pgp/" into the temporary root under the same name.
     */
    private File copy(String resource) throws Exception {
        File file = new File(tmp.getRoot(), resource);
        Files.write(Resources.toByteArray(Resources.getResource("pgp/" + resource)), file);
        return file;
    }

    /**
     * Reads a resource as US-ASCII text for use as an inline property value.
     */
    private static String text(String resource) throws Exception {
        return Resources.toString(Resources.getResource("pgp/" + resource), Charsets.US_ASCII);
    }
}

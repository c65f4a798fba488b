/*
 * Keeps PEM text in files. It writes strings into the app's private file storage and reads them
 * back, from there or from any path on the device. Both read methods hand their stream to
 * readStream, which gathers the text line by line. No method throws: each failure is logged or
 * swallowed, and the caller gets a fallback value.
 */
package unique.packagename.settings.cert;

import android.content.Context;

import com.jalvatra.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class CertFiles {
    /**
     * MODE_PRIVATE replaces any earlier content of the file. An IOException is logged and not
     * passed on, so the caller cannot tell whether the write worked.
     */
    static void writeAppFile(Context context, String content, String file) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Logger.error("File write failed: ", e);
        }
        finally {
            // Closes the writer again if the write failed before the close in the try block.
            if (outputStreamWriter != null) {
                try { outputStreamWriter.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Returns null when the file does not exist, unlike readAppFile, which returns an empty string
     * in that case.
     */
    public static String readFile(File file) {
        String content = null;
        try {
            content = readStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e) {
            new StringBuilder("Dtls file not found ").append(file.getAbsolutePath());
            Logger.debug();
        }
        return content;
    }
    
    /**
     * Reads a file from the app's private storage by its name. A missing file gives "", so a field
     * filled from it starts out blank.
     */
    public static String readAppFile(Context context, String file) {
        String content = null;
        try {
            content = readStream(context.openFileInput(file));
        }
        catch (FileNotFoundException e) {
            Logger.debug();
            content = "";
        }
        return content;
    }

    /**
     * Every line read gets a "\n" after it, so the result always ends with a newline when the text
     * is not empty. For example, "a\nb" comes back as "a\nb\n", and an empty stream gives "". A
     * null stream or a read error also gives "".
     */
    private static String readStream(InputStream inputStream) {
        String ret = "";

        try {
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString).append("\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Logger.debug();
        }
        catch (IOException e) {
            new StringBuilder("Can not read file: ").append(e.toString());
            Logger.warn();
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
            }
        }

        return ret;
    }
}

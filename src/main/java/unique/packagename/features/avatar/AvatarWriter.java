package unique.packagename.features.avatar;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * Writes output to {@link DataOutputStream}
 * 
 * 
 */
@Deprecated
public final class AvatarWriter {
    final StringBuilder buffer = new StringBuilder();

    final DataOutputStream out;

    public AvatarWriter(final DataOutputStream _out) {
        out = _out;
    }

    /**
     * 
     * Writes data to outputStream
     * 
     * @param __data
     * @param __dry
     *            - if true then data isn't written to outputStream. The data
     *            is still appended to the buffer.
     * 
     * @throws IOException
     */
    public void write(final String __data, final boolean __dry) throws IOException {
        // writeBytes keeps only the low byte of each char, while the buffer keeps the full string,
        // including in dry runs.
        if (!__dry) {
            out.writeBytes(__data);
        }
        buffer.append(__data);
    }
}

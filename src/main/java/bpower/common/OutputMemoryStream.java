/*
 * Lets code that expects an OutputStream write into an InputOutputMemoryStream; both write methods
 * pass straight through, and flush and close keep OutputStream's inherited behaviour.
 */
package bpower.common;

import java.io.OutputStream;

/**
 * Adapter over a shared InputOutputMemoryStream. It writes at the same position that reads through
 * the owner's input stream use.
 */
public class OutputMemoryStream extends OutputStream
{
    protected InputOutputMemoryStream m_cMS;

    public OutputMemoryStream(InputOutputMemoryStream cMS)
    {
        this.m_cMS = cMS;
    }

    public void write(int b)
    {
        this.m_cMS.write(b);
    }

    public void write(byte[] b, int off, int len)
    {
        this.m_cMS.write(b, off, len);
    }
}

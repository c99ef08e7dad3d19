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

    public InputOutputMemoryStream getOwner()
    {
        return (this.m_cMS);
    }

    public void write(int b)
    {
        this.m_cMS.write(b);
    }

    public void write(byte[] b, int off, int len)
    {
        if ((off < 0) || (len < 0) || (len > b.length - off))
            { throw new IndexOutOfBoundsException(); }
        this.m_cMS.write(b, off, len);
    }

    public void close()
    {
        m_cMS.close();
    }
}

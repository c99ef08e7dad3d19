package bpower.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapter over a shared InputOutputMemoryStream. It reads from and moves the same position that
 * writes through the owner's output stream use.
 */
public class InputMemoryStream extends InputStream
{   /////////////////////////////////////////////////////////////////////////////
    //  (1)  Member Variables;  [0]  Instances/Properties
    protected InputOutputMemoryStream     m_cMS;

    /////////////////////////////////////////////////////////////////////////////
    //  (1)  Constructs & Inits;  [1]  makes/initializes/uninitializes/restores
    public InputMemoryStream (InputOutputMemoryStream cMS)
    {
        // Kept by reference, so every call acts on the owner's live buffer and position.
        this.m_cMS = cMS;
    }

    /////////////////////////////////////////////////////////////////////////////
    //  (2)  Public Operations;  [0]  retrieve Informations
    public InputOutputMemoryStream getOwner ()
    {
        return (this.m_cMS);
    }

    //  @see java.io.InputStream#skip(long)
    public synchronized long skip(long n) throws IOException
    {
        return (this.m_cMS.skip (n) );
    }

    //  @see java.io.InputStream#available()
    public synchronized int available() throws IOException
    {
        return (this.m_cMS.available () );
    }

    //  Reads the next byte of data from the input memory stream.
    public synchronized int read() throws IOException
        { return(this.m_cMS.read () ); }

    //  Reads up to len bytes of data from the input memory stream into an array of bytes.
    public synchronized int read(byte[] b, int off, int len)
    {
        //  Parameter checking
        if (b == null)
            { throw new NullPointerException (); }

        //  Offset & Length checking
        if ( (off < 0) || (len < 0)               ||
             (len > b.length - off) )
            { throw new IndexOutOfBoundsException (); }

        //  Calling
        return (this.m_cMS.read (b, off, len) );
    }

    //  @see java.io.InputStream#mark(int)
    public synchronized void mark(int readlimit)
        { this.m_cMS.mark (readlimit); }

    //  Repositions this stream to the position at the time the mark method was last called on this memory stream.
    public synchronized void reset()
                            throws IOException
    {
        // Goes back to the last mark(), or to 0 if none was set since construction, emptyData() or
        // clear().
        this.m_cMS.reset ();
    }

    //  @see java.io.InputStream#markSupported()
    public boolean markSupported()
        { return (true); }

    //  @see java.lang.Object#toString()
    public synchronized String toString()
    {
        // Decodes all the data from 0 to size(), not just the bytes after the read position.
        return (this.m_cMS.toString () );
    }

    //  Closing this stream.
    public void close()
                throws IOException
        { m_cMS.close (); }

};

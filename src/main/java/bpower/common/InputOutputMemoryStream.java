package bpower.common;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Growable byte buffer with one position shared by reading and writing. m_nCnt is the data size
 * and m_nCap the array length. The methods that move the position keep it within capacity.
 */
public class InputOutputMemoryStream
{   /////////////////////////////////////////////////////////////////////////////
    //  (0)  Constants;
    public static final int             MEM_STM_DEF_GROW     = 2048;
    public static final int             MEM_STM_MIN_SIZE     = 32;

    /////////////////////////////////////////////////////////////////////////////
    //  (1)  Member Variables;  [0]  Instances/Properties
    private InputMemoryStream           m_cIn;
    private OutputMemoryStream          m_cOut;
    private int                         m_nMarkPos;
    private int			                m_nPos;
    private int			                m_nGrowDelta = MEM_STM_DEF_GROW;
    private byte[]                      m_yBuf;
    private int			                m_nCap;
    private int			                m_nCnt;

    /////////////////////////////////////////////////////////////////////////////
    //  (1)  Constructs & Inits;  [1]  makes/initializes/uninitializes/restores
    //  size: <= 0, equals MEM_STM_MIN_SIZE
    public InputOutputMemoryStream (int nSize)
    {
        // A size of zero or less falls back to MEM_STM_MIN_SIZE (32 bytes).
        this.m_yBuf = new byte[nSize <= 0? MEM_STM_MIN_SIZE: nSize];
        this.m_nCap = m_yBuf.length;
    }

    //  copy constructor
    public InputOutputMemoryStream (InputOutputMemoryStream cMS)
    {
        byte[]		yBuf;

        //  copy instances
        yBuf	        = cMS.buffer ();
        // The new buffer has the source's capacity, but only the first size() bytes are copied.
        // The mark and the stream wrappers start fresh.
        this.m_nCap     = yBuf.length;
        this.m_yBuf     = new byte[this.m_nCap];
        this.m_nCnt     = cMS.size ();
        this.m_nGrowDelta = cMS.growDelta ();

        //  copy memory
        System.arraycopy (yBuf, 0, this.m_yBuf, 0, this.m_nCnt);

        //  copy properties
        setPosition (cMS.position () );
    }

    //  nSetPos: < 0, change to size()
    //           >= capacity, change to capacity
    //           others, set it!
    public InputOutputMemoryStream (byte[] yBuf, int nSetPos)
    {
        //  wrap byte array
        this.m_yBuf     = yBuf;
        this.m_nCap     = yBuf.length;
        // The caller's array is used in place and all of it counts as data. Writes change that
        // array until growth switches to a new one.
        this.m_nCnt     = this.m_nCap;

        //  set position
        setPosition (nSetPos);
    }

    //  nSetPos: < 0, change to size()
    //           >= capacity, change to capacity
    //           others, set it!
    //  nSetSize: used as the data size
    public InputOutputMemoryStream (byte[] yBuf, int nSetPos, int nSetSize)
    {
        //  wrap byte array
        this.m_yBuf     = yBuf;
        this.m_nCap     = yBuf.length;
        // The data size is taken as given and is not compared with the array length.
        this.m_nCnt     = nSetSize;

        //  set position
        setPosition (nSetPos);
    }

    //  @see InputMemoryStream
    public InputStream getInputStream ()
    {
        //  judge this object
        if (this.m_cIn == null)
            { this.m_cIn = new InputMemoryStream (this); }

        //  return it
        return (this.m_cIn);
    }

    //  @see OutputMemoryStream
    public OutputStream getOutputStream ()
    {
        //  judge this object
        if (this.m_cOut == null)
            { this.m_cOut = new OutputMemoryStream (this); }

        //  return it
        return (this.m_cOut);
    }

    //  Resets this memory stream's data.
    public synchronized void emptyData ()
    {
        //  empty
        this.m_nPos     = 0;
        // Keeps the array and its bytes; only the counters and the mark reset.
        this.m_nCnt     = 0;
        this.m_nMarkPos = 0;
    }

    //  Resets this memory stream.
    //  size: == 0, equals MEM_STM_MIN_SIZE
    //        < 0, keeps the current capacity
    public synchronized void clear (int nSize)
    {
        //  < checking
        if (nSize == 0)
            { nSize = MEM_STM_MIN_SIZE; }
        else if (nSize < 0)
            { nSize = this.m_nCap; }
            
        //  re-set
        if (nSize != this.m_nCap)
        {
            // A new array replaces the old one only when the size differs. Old bytes are dropped,
            // not copied.
            this.m_yBuf     = null;
            this.m_yBuf     = new byte[nSize];
            this.m_nCap     = this.m_yBuf.length;
        }

        //  clear
        this.m_nPos     = 0;
        this.m_nCnt     = 0;
        // Cached wrappers are dropped, so getInputStream()/getOutputStream() then return new
        // objects. Wrappers handed out earlier still act on this stream.
        this.m_cIn      = null;
        this.m_cOut     = null;
        this.m_nMarkPos = 0;
    }
    public void clear () { clear (0); }
    
    //  Re-Set allocated memory sizes, but save old data.
    private boolean reAlloc (int nNewSize)
    {
        // Sizes of zero or less return false and change nothing. Otherwise min(new size, size())
        // bytes are kept, so shrinking cuts the data.
        byte[]      yNewBuf;
        int			n;

        //  only positive sizes
        if (nNewSize > 0)
        {
            //  new a memory, and copy old if necessary
            yNewBuf = new byte[nNewSize];
            n       = nNewSize;
            if (n > this.m_nCnt)
                { n = this.m_nCnt; }
            System.arraycopy (this.m_yBuf, 0, yNewBuf, 0, n);

            //  substitue memory
            this.m_yBuf = null;
            this.m_yBuf = yNewBuf;
            this.m_nCap	= nNewSize;

            //  reset properties
            if (this.m_nCnt > this.m_nCap)
                { this.m_nCnt = this.m_nCap; }
            // Clamped after the count. With cnt 100 and pos 80, reAlloc(50) leaves cnt 50 and pos
            // 50.
            if (this.m_nPos > this.m_nCnt)
                { this.m_nPos = this.m_nCnt; }

            //  return
            return (true);
        }

        //  return
        return (false);
    }

    //  capacity checked and reset
    public synchronized void assumeCapacity (int nSize)
    {
        //  judge capacity
        if (this.m_nCap < nSize)
            { reAlloc (nSize); }
    }

    //  space checked and reset
    public synchronized void assumeSpace (int nSize)
    {
        //  judge space left
        if ( (this.m_nCap - this.m_nPos) < nSize)
            { reAlloc (this.m_nPos + nSize); }
    }

    //  return byte[] object buffer
    public byte[] buffer ()
        { return (this.m_yBuf); }

    //  pointer position
    public int position ()
        { return (this.m_nPos); }

    //  .size
    public int size ()
        { return (this.m_nCnt); }
    
    //  .length
    public int length ()
        { return (this.m_nCnt); }

    //  .capacity
    public int capacity()
        { return (this.m_nCap); }

    //  get growth delta
    //  return the growth delta(MEM_STM_DEF_GROW by default)
    public int growDelta ()
        { return (this.m_nGrowDelta); }

    //  spaces its size
    public synchronized int spaceLeft ()
        { return (this.m_nCap - this.m_nPos); }

    /**
     * A negative target goes to the end of data, and a target at or past capacity goes to
     * capacity. Moving past the data extends size over whatever bytes the buffer holds. With cap
     * 32 and cnt 10, setPosition(20) gives pos 20 and cnt 20, and setPosition(40) gives pos 32 and
     * cnt 32.
     */
    public synchronized int setPosition (int nNewPos)
    {
        //  judge
        if (nNewPos < 0)
            { this.m_nPos = this.m_nCnt; }
        else if (nNewPos >= this.m_nCap)
            { this.m_nPos = this.m_nCap; }
        else
            { this.m_nPos = nNewPos; }
        
        //  judge and return
        if (this.m_nPos > this.m_nCnt)
            { this.m_nCnt = this.m_nPos; }
        return (this.m_nPos);
    }

    /**
     * Same as position().
     */
    public synchronized int seek ()
        { return (this.m_nPos); }

    //  checking
    public synchronized void setSize (int nNewSize)
    {
        //  judge
        if (nNewSize < 0 ||
            nNewSize > this.m_nCap)
            { return; }

        //  set value
        this.m_nCnt = nNewSize;
        // Out-of-range sizes are ignored. Shrinking pulls the position back to the new end.
        if (this.m_nPos > this.m_nCnt)
            { this.m_nPos = this.m_nCnt; }
    }

    public synchronized void setCapacity (int nNewSize)
    {
        reAlloc (nNewSize);
    }

    public synchronized void setGrowDelta (int nValue)
    {
        // Values of zero or less are ignored, so growth by the delta always adds room.
        if (nValue > 0)
            { this.m_nGrowDelta = nValue; }
    }

    //  @see java.io.InputStream#available()
    public synchronized int available()
    {
        return (this.m_nCnt - this.m_nPos);
    }

    //  @see java.io.InputStream#skip(long)
    public synchronized long skip(long n)
    {
        long                            l;

        //  <= 0
        if (n <= 0)
            { return (0L); }

        //  skip it!
        l = this.m_nPos;
        // Goes through setPosition, so skipping past the data extends size up to capacity. The
        // distance actually moved is returned. With pos 10, cnt 10 and cap 32, skip(100) returns
        // 22.
        setPosition (this.m_nPos + (int) Math.min (n, (long) (this.m_nCap - this.m_nPos) ) );
        return (this.m_nPos - l);
    }

    //  Reads the next byte of data from the input stream.
    public synchronized int read()
    {
        //  EOF
        if (this.m_nPos >= this.m_nCnt)
            { return (-1); }

        //  return
        return (this.m_yBuf[this.m_nPos++] & 0xff);
    }

    //  Reads up to len bytes of data from the input stream into an array of bytes.
    public synchronized int read(byte[] b, int off, int len)
    {
        int                             n;

        //  bytes left
        n = this.m_nCnt - this.m_nPos;
        // At end of data this returns -1 even for len 0. With data left, len 0 returns 0.
        if (n <= 0)
            { return (-1); }

        //  read it!
        if (len > n)
            { len = n; }
        if (len <= 0)
            { len = 0; }
        else
        {
            System.arraycopy (this.m_yBuf, this.m_nPos, b, off, len);
            this.m_nPos += len;
        }
        return (len);
    }

    //  @see java.io.InputStream#mark(int)
    public synchronized void mark(int readlimit)
    {
        // readlimit is ignored; the mark stays valid until replaced or reset.
        this.m_nMarkPos = this.m_nPos;
    }

    //  Repositions this stream to the position at the time the mark method was last called on this memory stream.
    public synchronized void reset()
                            throws IOException
    {
        this.m_nPos = this.m_nMarkPos;
    }

    //  @see java.io.InputStream#markSupported()
    public boolean markSupported()
        { return (true); }

    //  @see java.io.InputStream#close()
    public void close()
        {;}

    //  Writes the specified byte to this stream.
    public synchronized boolean write (int b)
    {
        //  over growth?
        if (this.m_nPos >= this.m_nCap)
            {  reAlloc (this.m_nCap + this.m_nGrowDelta); }

        //  write one byte
        this.m_yBuf[this.m_nPos++]	= (byte)b;
        // Growth here adds the grow delta, while the array write below grows only to the exact
        // size it needs.
        if (this.m_nPos > this.m_nCnt)
            { this.m_nCnt	= this.m_nPos; }

        //  return success
        return (true);
    }

    //  Writes len bytes from the specified byte array starting at offset off to this stream.
    public synchronized void write (byte[] b, int off, int len)
    {
        int			nNewCnt;

        //  over growth?
        nNewCnt		= this.m_nPos + len;
        // Grows to exactly pos + len with no delta.
        if (nNewCnt > this.m_nCap)
            { reAlloc (nNewCnt); }

        //  write buffer
        System.arraycopy (b, off, this.m_yBuf, this.m_nPos, len);
        this.m_nPos		+= len;
        if (this.m_nPos > this.m_nCnt)
            { this.m_nCnt	= this.m_nPos; }
    }

    //  Writes the complete contents of this stream to the specified output stream argument.
    public synchronized void writeTo (OutputStream out)
                            throws IOException
    {
        //  write to stream
        out.write (this.m_yBuf, 0, this.m_nCnt);
    }

    //  @see java.lang.Object#toString();
    public synchronized String toString ()
    {
        //  translate to string
        return (new String (this.m_yBuf, 0, this.m_nCnt) );
    }

    //  decodes at most nMax bytes (<= 0: all) with the given charset
    public synchronized String toString (String charsetName, int nMax)
                                throws UnsupportedEncodingException
    {
        // nMax of zero or less, or above size(), means all data. With size 10, nMax 4 decodes 4
        // bytes.
        int			i;

        //  get length
        i = (nMax <= 0 || nMax > this.m_nCnt)?
            this.m_nCnt: nMax;

        //  translate to string
        return (new String (this.m_yBuf, 0, i, charsetName) );
    }

    //  copies at most nMax bytes (<= 0: all) into a new array
    public synchronized byte[] toByteArray (int nMax)
    {
        byte[]                  cRet;

        //  size
        if (nMax <= 0 || nMax > this.m_nCnt)
            { nMax = this.m_nCnt; }

        //  new array and copy data into it!
        cRet = new byte[nMax];
        System.arraycopy (this.m_yBuf, 0, cRet, 0, Math.min (this.m_yBuf.length, nMax) );
        return (cRet);
    }

    //  seek as RandomAccessFile.
    public synchronized int seek (int off, int origin)
    {
        //  the cursor of n
        int			nNewPos;

        //  origin: 1 current position, 2 end, others begin
        switch (origin)
        {
        // Origin 1 is relative to the position, 2 to the end of data, anything else to 0. Because
        // setPosition handles the result, a negative target lands at the end of data, not at 0.
        // For example, seek(-5, 0) gives position size().
        case 1:
            nNewPos	= this.m_nPos + off;
            break;
        case 2:
            nNewPos	= this.m_nCnt + off;
            break;
        default:  //  BEGIN:
            nNewPos	= off;
            break;
        }

        //  setting
        return (setPosition (nNewPos) );
    }

    /**
     * Returns -1 when no data is left.
     */
    int  read     	(byte[] buffer, int count)
    {
        return ( read (buffer, 0, count) );
    }

    int  write    	(byte[] buffer, int count)
    {
        write (buffer, 0, count);
        // Always reports count; growth makes room for every byte.
        return (count);
    }

    /**
     * Throws EOFException when fewer than count bytes remain. Bytes already copied stay consumed.
     */
    void 	readBuffer (byte[] buffer, int count)
                                        throws IOException
    {

        //  judge
        if (read (buffer, 0, count) != count)
            { throw new EOFException (); }
    }

    void 	writeBuffer (byte[] buffer, int count)
                                        throws IOException
    {
        //  write all buffer
        write (buffer, 0, count);
    }

    //  extend input&output interfaces
    public synchronized void loadFromStream (InputStream cIn, boolean bFrom0)
                                            throws IOException
    {
        int				nCnt, nIdx;

        //  if 0
        if (bFrom0)
            { this.m_nPos	= 0; }

        //  read from stream
        nCnt		= 0;
        // With bFrom0 true, loading starts at 0 and the position stays 0 afterwards. Otherwise
        // bytes go in at the position, and the position moves past them.
        nIdx		= this.m_nPos;
        // Presized from available(), then read one byte at a time while available() is above 0.
        assumeSpace (cIn.available () );
        while (cIn.available () > 0)
        {
            //  full stream
            if (nIdx >= this.m_nCap)
            {
                // Marks the full buffer as data before growing, because reAlloc copies only size()
                // bytes and would otherwise lose what was read so far.
                this.m_nCnt	= this.m_nCap;
                reAlloc (this.m_nCap + this.m_nGrowDelta);
            }

            //  read 1 byte
            if (cIn.read (this.m_yBuf, nIdx, 1) <= 0)
                { break; }
            nCnt++;
            nIdx++;
        }

        //  Reset property
        this.m_nCnt	= this.m_nPos + nCnt;
        // Size becomes the start plus the bytes read, so older data past that point is dropped.
        // Loading 40 bytes from 0 over 100 bytes leaves size 40.
        if (! bFrom0)
            { this.m_nPos += nCnt; }
    }

    public void loadFromStream (InputStream cIn)
                                        throws IOException
    {
        loadFromStream (cIn, true);
    }

    public synchronized void saveToStream (OutputStream cOut, boolean bFrom0)
                                            throws IOException
    {
        //  write to stream
        if (bFrom0)
            { cOut.write (this.m_yBuf, 0, this.m_nCnt); }
        else
            { cOut.write (this.m_yBuf, this.m_nPos, this.m_nCnt - this.m_nPos); }
    }

    public void saveToStream (OutputStream cOut)
                                        throws IOException
    {
        saveToStream (cOut, true);
    }

    //  FileInputStream
    public void loadFromFile (String filename)
                                        throws IOException
    {
        FileInputStream			cFile;

        //  load from file
        cFile	= new FileInputStream (filename);
        loadFromStream (cFile);
        cFile.close ();
    }

    //  FileOutputStream
    public void saveToFile (String filename)
                                        throws IOException
    {
        FileOutputStream			cFile;

        //  save to file
        cFile	= new FileOutputStream (filename);
        saveToStream (cFile);
        cFile.close ();
    }

}

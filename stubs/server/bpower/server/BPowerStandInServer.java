/*
 * Stand-in for the BPower application server, which cannot be had here. It speaks the app's
 * framing (bpower.mobile.rpc.BPCommHeader) and packet format (bpower.mobile.packet.BPowerPacket)
 * over TCP on loopback and keeps its data in an embedded H2 database (MSSQLServer mode) built at
 * start from schema.sql and seed.sql in its data folder (default stubs/server/bpower).
 * Start: java bpower.server.BPowerStandInServer <port> [dataDir]; each line "caption|text" on its
 * standard input is pushed to the connected clients as a MessageBox packet.
 */
package bpower.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPCommHeader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Link commands: COMM_FLAGS2 (12) connect, answered by a 12-byte ACK; TEST (8) heartbeat,
 * answered by a 4-byte ACK; QUIT (3) closes; CALL_FUNC (0x10000) a call, answered by CALL_RESULT
 * (0x20000) with the request's id, or ERROR (-1) when no such function exists. Header flag 1 marks
 * a deflated body (param = plain size); a request flag 0x1000 asks for an uncompressed reply.
 */
public final class BPowerStandInServer implements Closeable
{
    static final int CMD_ERROR = -1, CMD_ACK = 1, CMD_QUIT = 3, CMD_TEST = 8, CMD_COMM_FLAGS = 6,
            CMD_COMM_FLAGS2 = 12, CMD_CALL_FUNC = 0x10000, CMD_CALL_RESULT = 0x20000, CMD_PUSH = 0x80000;
    /** Replies larger than this are deflated unless the request asked otherwise. */
    static final int MIN_COMPRESS_SIZE = 1024;

    private final ServerSocket m_cServer;
    private final Connection m_cDB;
    private final File m_cDataDir;
    private final List<Session> m_cSessions = new CopyOnWriteArrayList<Session>();

    public BPowerStandInServer(int nPort, File cDataDir) throws IOException, SQLException
    {
        m_cDataDir = cDataDir;
        // The driver is asked directly: DriverManager refuses a driver that another class loader
        // registered (another Robolectric sandbox of the same test run).
        m_cDB = new org.h2.Driver().connect("jdbc:h2:mem:bpower" + System.nanoTime()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new java.util.Properties());
        try (Statement st = m_cDB.createStatement())
        {
            for (String sFile : new String[] { "schema.sql", "seed.sql" })
                st.execute(new String(Files.readAllBytes(new File(cDataDir, sFile).toPath()), StandardCharsets.UTF_8));
        }
        m_cServer = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "BPowerStandInServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort()
    {
        return m_cServer.getLocalPort();
    }

    /** The stand-in's database, which the SOAP stand-in may share (SoapStandIn(port, getDB())). */
    public Connection getDB()
    {
        return m_cDB;
    }

    File getFileFolder()
    {
        return new File(m_cDataDir, "files");
    }

    /** Sends cPkt as a push packet to every connected client; returns how many got it. */
    public int push(BPowerPacket cPkt)
    {
        int n = 0;
        for (Session s : m_cSessions)
        {
            try
            {
                s.sendPacket(CMD_PUSH, 0, 0, cPkt);
                n++;
            }
            catch (IOException e)
            {
                s.close();
            }
        }
        return n;
    }

    /** Pushes a typed line "caption|text" to every connected client as a MessageBox; returns how many got it. */
    public int notice(String sLine)
    {
        int nBar = sLine.indexOf('|');
        BPowerPacket cPkt = new BPowerPacket("<AS>", "MessageBox");
        cPkt.addParam("caption", nBar >= 0 ? sLine.substring(0, nBar) : "");
        cPkt.addParam("text", sLine.substring(nBar + 1));
        return push(cPkt);
    }

    @Override
    public void close() throws IOException
    {
        m_cServer.close();
        for (Session s : m_cSessions)
            s.close();
        try
        {
            m_cDB.close();
        }
        catch (SQLException e)
        {
            throw new IOException(e);
        }
    }

    private void acceptLoop()
    {
        while (!m_cServer.isClosed())
        {
            try
            {
                Session s = new Session(m_cServer.accept());
                m_cSessions.add(s);
                Thread t = new Thread(s, "BPowerStandInSession");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    /** One client connection. */
    final class Session implements Runnable
    {
        private final Socket m_cSocket;
        private final Functions m_cFunctions;

        Session(Socket cSocket)
        {
            m_cSocket = cSocket;
            m_cFunctions = new Functions(BPowerStandInServer.this);
        }

        @Override
        public void run()
        {
            try
            {
                DataInputStream cIn = new DataInputStream(m_cSocket.getInputStream());
                BPCommHeader cHead = new BPCommHeader();
                for (;;)
                {
                    cIn.readFully(cHead.getBuffer());
                    byte[] yBody = new byte[Math.max(0, cHead.getSize())];
                    cIn.readFully(yBody);
                    int nCmd = cHead.getCmdCode();
                    if (nCmd == CMD_COMM_FLAGS2 || nCmd == CMD_COMM_FLAGS)
                        sendAck(12);
                    else if (nCmd == CMD_TEST)
                        sendAck(4);
                    else if (nCmd == CMD_QUIT)
                        break;
                    else if (nCmd == CMD_CALL_FUNC)
                        call(cHead, yBody);
                }
            }
            catch (IOException e)
            {
                // client gone
            }
            close();
        }

        private void call(BPCommHeader cHead, byte[] yBody) throws IOException
        {
            InputStream cBody = new ByteArrayInputStream(yBody);
            if ((cHead.getFlags() & 1) != 0)
                cBody = new ByteArrayInputStream(readAll(new InflaterInputStream(cBody)));
            BPowerPacket cReq = new BPowerPacket(cBody, false);
            BPowerPacket cReply = new BPowerPacket(cReq.getObjName(), cReq.getFuncName());
            boolean bKnown = m_cFunctions.call(cReq, cReply);
            if (!bKnown)
            {
                cReply.addParam(BPowerPacket.PARAM_RESULT, 1);
                cReply.addParam(BPowerPacket.PARAM_ERR_MSG,
                        String.format("没有这个功能: %s.%s", cReq.getObjName(), cReq.getFuncName()));
            }
            boolean bCompress = (cHead.getFlags() & 0x1000) == 0;
            sendPacket(bKnown ? CMD_CALL_RESULT : CMD_ERROR, cHead.getPacketID(), bCompress ? MIN_COMPRESS_SIZE : -1, cReply);
        }

        /** nMinCompress: deflate bodies larger than this; below 0 never, 0 by the default size. */
        synchronized void sendPacket(int nCmd, int nID, int nMinCompress, BPowerPacket cPkt) throws IOException
        {
            ByteArrayOutputStream cBuf = new ByteArrayOutputStream();
            cPkt.saveToStream(cBuf, false);
            byte[] yBody = cBuf.toByteArray();
            BPCommHeader cHead = new BPCommHeader();
            if (nMinCompress == 0)
                nMinCompress = MIN_COMPRESS_SIZE;
            if (nMinCompress > 0 && yBody.length > nMinCompress)
            {
                ByteArrayOutputStream cZip = new ByteArrayOutputStream();
                try (DeflaterOutputStream cOut = new DeflaterOutputStream(cZip))
                {
                    cOut.write(yBody);
                }
                cHead.setFlags(1);
                cHead.setParam(yBody.length);
                yBody = cZip.toByteArray();
            }
            cHead.setCmdCodeSizeID(nCmd, yBody.length, nID);
            OutputStream cOut = m_cSocket.getOutputStream();
            cOut.write(cHead.getBuffer());
            cOut.write(yBody);
            cOut.flush();
        }

        private synchronized void sendAck(int nLen) throws IOException
        {
            BPCommHeader cHead = new BPCommHeader();
            cHead.setCmdCode(CMD_ACK);
            m_cSocket.getOutputStream().write(cHead.getBuffer(), 0, nLen);
        }

        void close()
        {
            m_cSessions.remove(this);
            m_cFunctions.close();
            try
            {
                m_cSocket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }
    }

    static byte[] readAll(InputStream cIn) throws IOException
    {
        ByteArrayOutputStream cOut = new ByteArrayOutputStream();
        byte[] y = new byte[8192];
        for (int n; (n = cIn.read(y)) > 0;)
            cOut.write(y, 0, n);
        return cOut.toByteArray();
    }

    public static void main(String[] args) throws Exception
    {
        int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 54007;
        File cDir = new File(args.length > 1 ? args[1] : "stubs/server/bpower");
        BPowerStandInServer cServer = new BPowerStandInServer(nPort, cDir);
        System.out.println("BPower stand-in server listening on 127.0.0.1:" + cServer.getPort());
        BufferedReader cIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String s; (s = cIn.readLine()) != null;)
            System.out.println("pushed to " + cServer.notice(s) + " client(s)");
        Thread.currentThread().join();
    }
}

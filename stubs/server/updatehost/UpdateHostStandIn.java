/*
 * Stand-in for the update host, the HTTP server that the update INI names (版本清单文件名) and that
 * welnonor.com.gktapp.bpupdate.BPUpdateService downloads from; the real one cannot be had here.
 * Over HTTP on loopback it serves, from its data folder (default stubs/server/updatehost):
 *   /autoupdate.ini  the update INI, naming the version list at this server's own address;
 *   /verlist.xml     the version list, built from packages.txt with each file's size and CRC32;
 *   /<file>          the files under files/, honouring "Range: bytes=n-" so a download resumes.
 * packages.txt has one line per file: 文件名|包名|版本|版本号|下载路径 ('#' starts a comment); the
 * list format is the one BPUpdateFileVerListHandler reads.
 * Start: java updatehost.UpdateHostStandIn [port (54080)] [dataDir]
 */
package updatehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public class UpdateHostStandIn
{
    private final File m_cDataDir;
    private final HttpServer m_cServer;
    /** One line per request: "GET /path" plus " bytes=n-" when a range was asked for. */
    public final List<String> m_cLog = Collections.synchronizedList(new ArrayList<String>());

    public UpdateHostStandIn(int nPort, File cDataDir) throws IOException
    {
        m_cDataDir = cDataDir;
        m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
        m_cServer.createContext("/", this::handle);
    }

    public void start()
    {
        m_cServer.start();
    }

    public void stop()
    {
        m_cServer.stop(0);
    }

    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + m_cServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange cEx) throws IOException
    {
        String sPath = cEx.getRequestURI().getPath().substring(1);
        String sRange = cEx.getRequestHeaders().getFirst("Range");
        // Every request is answered and logged as a GET, whatever its method.
        m_cLog.add("GET /" + sPath + (sRange != null ? " " + sRange : ""));
        try
        {
            if (sPath.equals("autoupdate.ini"))
                send(cEx, 200, "text/plain; charset=UTF-8", ini().getBytes(StandardCharsets.UTF_8), 0);
            else if (sPath.equals("verlist.xml"))
                send(cEx, 200, "text/xml; charset=UTF-8", verList().getBytes(StandardCharsets.UTF_8), 0);
            else
                sendFile(cEx, new File(new File(m_cDataDir, "files"), sPath), sRange);
        }
        finally
        {
            cEx.close();
        }
    }

    private List<String[]> packages() throws IOException
    {
        List<String[]> cList = new ArrayList<String[]>();
        for (String sLine : Files.readAllLines(new File(m_cDataDir, "packages.txt").toPath(), StandardCharsets.UTF_8))
        {
            if (sLine.trim().length() > 0 && !sLine.trim().startsWith("#"))
                cList.add((sLine + "||||").split("\\|", -1));
        }
        return cList;
    }

    private String ini() throws IOException
    {
        List<String[]> cList = packages();
        return "[基本设置]\n更新模式=提示\n[服务器清单]\n数量=1\n[服务器1]\n系统名称=GKT\n版本="
            + (cList.isEmpty() ? "" : cList.get(0)[2].trim()) + "\n版本清单文件名=" + getBaseUrl() + "verlist.xml\n";
    }

    private String verList() throws IOException
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<版本清单>\n");
        String[] cAttrs = {"文件名", "包名", "版本", "版本号", "下载路径"};
        for (String[] p : packages())
        {
            byte[] cData = Files.readAllBytes(new File(new File(m_cDataDir, "files"), p[0].trim()).toPath());
            CRC32 cCrc = new CRC32();
            cCrc.update(cData);
            sb.append("<文件");
            for (int i = 0; i < cAttrs.length; i++)
            {
                if (p[i].trim().length() > 0)
                    sb.append(' ').append(cAttrs[i]).append("=\"").append(p[i].trim()).append('"');
            }
            // The CRC32 is printed as eight lower-case hex digits, padded with zeros, so 255 is
            // printed as 000000ff.
            sb.append(String.format(" 大小=\"%d\" 校验码=\"%08x\"/>\n", cData.length, cCrc.getValue()));
        }
        return sb.append("</版本清单>\n").toString();
    }

    private static void sendFile(HttpExchange cEx, File cFile, String sRange) throws IOException
    {
        if (!cFile.isFile())
        {
            send(cEx, 404, "text/plain", new byte[0], 0);
            return;
        }
        byte[] cData = Files.readAllBytes(cFile.toPath());
        int nFrom = 0;
        // Only the open form bytes=n- is read; unlike most HTTP servers, this one answers bytes=0-
        // with 200, and a closed range such as bytes=0-99 with the whole file and 200.
        if (sRange != null && sRange.startsWith("bytes=") && sRange.endsWith("-"))
            nFrom = Integer.parseInt(sRange.substring(6, sRange.length() - 1));
        if (nFrom == 0)
        {
            send(cEx, 200, "application/octet-stream", cData, 0);
        }
        else if (nFrom >= cData.length)
        {
            cEx.getResponseHeaders().set("Content-Range", "bytes */" + cData.length);
            send(cEx, 416, "text/plain", new byte[0], 0);
        }
        else
        {
            cEx.getResponseHeaders().set("Content-Range", "bytes " + nFrom + "-" + (cData.length - 1) + "/" + cData.length);
            send(cEx, 206, "application/octet-stream", cData, nFrom);
        }
    }

    private static void send(HttpExchange cEx, int nCode, String sType, byte[] cData, int nFrom) throws IOException
    {
        cEx.getResponseHeaders().set("Content-Type", sType);
        // A length of -1 tells HttpServer that there is no body.
        cEx.sendResponseHeaders(nCode, cData.length - nFrom == 0 ? -1 : cData.length - nFrom);
        OutputStream cOut = cEx.getResponseBody();
        cOut.write(cData, nFrom, cData.length - nFrom);
        cOut.close();
    }

    public static void main(String[] args) throws IOException
    {
        UpdateHostStandIn cHost = new UpdateHostStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 54080,
            new File(args.length > 1 ? args[1] : "stubs/server/updatehost"));
        cHost.start();
        System.out.println("update host at " + cHost.getBaseUrl());
    }
}

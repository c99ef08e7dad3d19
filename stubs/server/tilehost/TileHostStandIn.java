/*
 * Stand-in for the WMTS tile server that com.oblerio.android.maps.TileMapSource fetches the map
 * levels below the native engine's (zoom < 11) from; the real one cannot be had here. Over HTTP on
 * loopback it answers GET /wmstiles/wmts?...&TILEMATRIX=EPSG:900913:{z}&TILEROW={y}&TILECOL={x}
 * with a plain 256x256 PNG in one colour (two colours alternate, so neighbouring tiles show apart);
 * no map art is drawn. Any other request gets 404. The setting -De511map.tilehost=127.0.0.1:<port>
 * points the app at it.
 * Start: java tilehost.TileHostStandIn [port (54090)]
 */
package tilehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class TileHostStandIn
{
    private static final Color[] TILE_COLOURS = { new Color(0xE8, 0xF0, 0xE0), new Color(0xD8, 0xE4, 0xF0) };

    private final HttpServer m_cServer;
    /** The tile in each colour, made once. */
    private final byte[][] m_aTiles = new byte[TILE_COLOURS.length][];
    /** One line per tile served: "z/y/x". */
    public final List<String> m_cLog = Collections.synchronizedList(new ArrayList<String>());

    public TileHostStandIn(int nPort) throws IOException
    {
        m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
        m_cServer.createContext("/", this::handle);
        for (int i = 0; i < TILE_COLOURS.length; i++)
            m_aTiles[i] = tile(TILE_COLOURS[i]);
    }

    public void start()
    {
        m_cServer.start();
    }

    public void stop()
    {
        m_cServer.stop(0);
    }

    /** The value for the setting e511map.tilehost. */
    public String getHost()
    {
        return "127.0.0.1:" + m_cServer.getAddress().getPort();
    }

    private void handle(HttpExchange cEx) throws IOException
    {
        try
        {
            Map<String, String> cQuery = new HashMap<String, String>();
            String sQuery = cEx.getRequestURI().getRawQuery();
            for (String sPair : sQuery == null ? new String[0] : sQuery.split("&"))
            {
                int n = sPair.indexOf('=');
                if (n > 0)
                    cQuery.put(sPair.substring(0, n).toUpperCase(), sPair.substring(n + 1));
            }
            String sMatrix = cQuery.get("TILEMATRIX");
            // Unlike a full WMTS server, this one never reads LAYER, STYLE, FORMAT or
            // TILEMATRIXSET, so any GetTile that has a row, a column and a matrix gets a PNG.
            if (!cEx.getRequestURI().getPath().equals("/wmstiles/wmts") || !"GetTile".equals(cQuery.get("REQUEST"))
                    || sMatrix == null || cQuery.get("TILEROW") == null || cQuery.get("TILECOL") == null)
            {
                cEx.sendResponseHeaders(404, -1);
                return;
            }
            // The zoom is whatever follows the last colon: EPSG:900913:12 gives 12.
            int nZoom = Integer.parseInt(sMatrix.substring(sMatrix.lastIndexOf(':') + 1));
            int nRow = Integer.parseInt(cQuery.get("TILEROW"));
            int nCol = Integer.parseInt(cQuery.get("TILECOL"));
            m_cLog.add(nZoom + "/" + nRow + "/" + nCol);
            // The parity of row plus column picks the colour: row 3 and column 4 give 7, which is
            // odd, so the second colour.
            byte[] aPng = m_aTiles[(nRow + nCol) & 1];
            cEx.getResponseHeaders().set("Content-Type", "image/png");
            cEx.sendResponseHeaders(200, aPng.length);
            try (OutputStream out = cEx.getResponseBody())
            {
                out.write(aPng);
            }
        }
        catch (NumberFormatException e)
        {
            // A number that does not parse gets a bare 400, not a WMTS exception report.
            cEx.sendResponseHeaders(400, -1);
        }
        finally
        {
            cEx.close();
        }
    }

    private static byte[] tile(Color cColour) throws IOException
    {
        BufferedImage cImage = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = cImage.createGraphics();
        g.setColor(cColour);
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(cImage, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException
    {
        TileHostStandIn cHost = new TileHostStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 54090);
        cHost.start();
        System.out.println("tile stand-in on " + cHost.getHost());
    }
}

/*
 * Stand-in for the map web service's geocoder at api.map.baidu.com, which cannot be had here. The
 * app keeps that address; the phone's HTTP proxy setting (http.proxyHost/http.proxyPort, loopback
 * not proxied) points at this stand-in, so a request arrives with the absolute URI in its request
 * line. It answers the two requests the app makes, from the places that the BPower stand-in's
 * database holds with a position (buildings: 楼栋信息.地址信息 at 楼栋经度/楼栋纬度; events: 事件.地点 at
 * 经度/纬度):
 *   /geocoder?output=xml&location=<lat>,<lng>  the address of the place at that point, as formatted_address
 *                                              (MapUtils.getBaiduAddressByLngLat): the nearest place
 *                                              within AT (200 m), its position converted as the app
 *                                              converts a fix before it asks (GPSConvetor.gcj2wgs);
 *                                              a point at none of them gets an empty result;
 *   /geocoder?output=json&address=..&city=..   the position of the place with that address, as
 *                                              result.location {lng, lat} (PublicTools.getAddFromBaidu);
 *                                              an address it does not know gets an empty result.
 * Any other request gets 404.
 * Start: StartApp.startStandIns runs it on a free port over the BPower stand-in's database.
 */
package geocoder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welnonor.com.gktapp.lib.GPSConvetor;

public final class GeocoderStandIn implements Closeable
{
    /** The places with their positions, which both tables hold as text (parsed in Java). */
    private static final String PLACES = "select 地址信息 as 地址, 楼栋经度 as 经度, 楼栋纬度 as 纬度 from 楼栋信息"
            + " union all select 地点, 经度, 纬度 from 事件";

    /** The distance in metres within which a point is at a place. */
    private static final double AT = 200;

    private final HttpServer m_cServer;
    private final Connection m_cDB;

    public GeocoderStandIn(int nPort, Connection cDB) throws IOException
    {
        m_cDB = cDB;
        m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
        m_cServer.createContext("/", this::handle);
        m_cServer.start();
    }

    public int getPort()
    {
        return m_cServer.getAddress().getPort();
    }

    @Override
    public void close()
    {
        m_cServer.stop(0);
    }

    private void handle(HttpExchange cEx) throws IOException
    {
        try
        {
            URI cUri = cEx.getRequestURI();
            Map<String, String> cQuery = new HashMap<String, String>();
            for (String sPair : cUri.getRawQuery() == null ? new String[0] : cUri.getRawQuery().split("&"))
            {
                int n = sPair.indexOf('=');
                if (n > 0)
                    cQuery.put(sPair.substring(0, n), URLDecoder.decode(sPair.substring(n + 1), "UTF-8"));
            }
            String sAnswer = null;
            if ("api.map.baidu.com".equals(cUri.getHost()) && "/geocoder".equals(cUri.getPath()))
            {
                if ("xml".equals(cQuery.get("output")) && cQuery.get("location") != null)
                    sAnswer = address(cQuery.get("location").split(","));
                else if ("json".equals(cQuery.get("output")) && cQuery.get("address") != null)
                    sAnswer = position(cQuery.get("address"));
            }
            if (sAnswer == null)
            {
                cEx.sendResponseHeaders(404, -1);
                return;
            }
            byte[] b = sAnswer.getBytes(StandardCharsets.UTF_8);
            cEx.getResponseHeaders().set("Content-Type", ("xml".equals(cQuery.get("output")) ? "text/xml" : "application/json") + "; charset=utf-8");
            cEx.sendResponseHeaders(200, b.length);
            try (OutputStream out = cEx.getResponseBody())
            {
                out.write(b);
            }
        }
        catch (SQLException | RuntimeException e)
        {
            cEx.sendResponseHeaders(400, -1);
        }
        finally
        {
            cEx.close();
        }
    }

    /** The reverse lookup: the address of the place nearest to lat,lng within AT, in the datum of the request. */
    private String address(String[] aLatLng) throws SQLException
    {
        double dLat = Double.parseDouble(aLatLng[0]), dLng = Double.parseDouble(aLatLng[1]);
        double dCos = Math.cos(Math.toRadians(dLat));
        String sNearest = null;
        double dBest = Math.pow(Math.toDegrees(AT / 6371000), 2);
        for (Object[] aPlace : places(PLACES))
        {
            double[] aAt = GPSConvetor.gcj2wgs((Double) aPlace[1], (Double) aPlace[2]);
            double dx = (aAt[0] - dLng) * dCos, dy = aAt[1] - dLat;
            if (dx * dx + dy * dy < dBest)
            {
                dBest = dx * dx + dy * dy;
                sNearest = (String) aPlace[0];
            }
        }
        String sResult = sNearest == null ? "" : "<location><lat>" + dLat + "</lat><lng>" + dLng + "</lng></location><formatted_address>"
                + sNearest.replace("&", "&amp;").replace("<", "&lt;") + "</formatted_address>";
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<GeocoderSearchResponse><status>OK</status><result>" + sResult
                + "</result></GeocoderSearchResponse>";
    }

    /** The forward lookup: the position of the place with this address; an empty result for one it doesn't know. */
    private String position(String sAddress) throws SQLException
    {
        List<Object[]> cFound = places("select * from (" + PLACES + ") p where 地址=?", sAddress);
        JSONObject cAnswer = new JSONObject(true);
        cAnswer.put("status", "OK");
        if (cFound.isEmpty())
        {
            cAnswer.put("result", new JSONArray());
            return cAnswer.toJSONString();
        }
        JSONObject cLocation = new JSONObject(true);
        cLocation.put("lng", cFound.get(0)[1]);
        cLocation.put("lat", cFound.get(0)[2]);
        JSONObject cResult = new JSONObject(true);
        cResult.put("location", cLocation);
        cAnswer.put("result", cResult);
        return cAnswer.toJSONString();
    }

    /** The places that this query finds whose position parses: {address, lng, lat}. */
    private List<Object[]> places(String sSQL, String... aParams) throws SQLException
    {
        List<Object[]> cPlaces = new ArrayList<Object[]>();
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL))
        {
            for (int i = 0; i < aParams.length; i++)
                ps.setString(i + 1, aParams[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    if (rs.getString(1) == null)
                        continue;
                    try
                    {
                        cPlaces.add(new Object[] { rs.getString(1), Double.valueOf(rs.getString(2).trim()), Double.valueOf(rs.getString(3).trim()) });
                    }
                    catch (NullPointerException | NumberFormatException e)
                    {
                        // a place without a position
                    }
                }
            }
        }
        return cPlaces;
    }
}

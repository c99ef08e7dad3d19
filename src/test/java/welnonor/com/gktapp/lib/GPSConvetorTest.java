/*
 * Checks GPSConvetor's conversions between WGS-84, GCJ-02 and BD-09 through relations rather than
 * fixed outputs. A fix in Shenzhen must shift by a bounded north-east offset. gcj2wgs followed by
 * wgs2bd must agree with gcj2bd to 1e-7 degrees. Outside China the GCJ step is skipped.
 */
package welnonor.com.gktapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GPSConvetorTest {

    @Test
    public void wgsToBaiduInChinaAddsTheKnownOffsetAndGcjInverseRoundTrips() {
        // Shenzhen: BD-09 lies some hundreds of metres north-east of the GPS fix.
        double[] bd = GPSConvetor.wgs2bd(114.0579, 22.5431);
        // The offsets are in degrees and are checked against ranges, not exact values, so the test
        // tolerates small formula changes that keep the shift inside the window.
        double dLng = bd[0] - 114.0579, dLat = bd[1] - 22.5431;
        assertTrue("lng offset " + dLng, dLng > 0.008 && dLng < 0.015);
        assertTrue("lat offset " + dLat, dLat > 0.002 && dLat < 0.006);

        // gcj2wgs undoes the GCJ step: going back to WGS and on to BD lands on gcj2bd.
        double[] gcj = {114.0628, 22.5404};
        double[] wgs = GPSConvetor.gcj2wgs(gcj[0], gcj[1]);
        double[] viaWgs = GPSConvetor.wgs2bd(wgs[0], wgs[1]);
        double[] direct = GPSConvetor.gcj2bd(gcj[0], gcj[1]);
        assertEquals(direct[0], viaWgs[0], 1e-7);
        assertEquals(direct[1], viaWgs[1], 1e-7);
    }

    @Test
    public void outsideChinaOnlyTheBaiduShiftApplies() {
        double[] wgs = GPSConvetor.gcj2wgs(2.35, 48.85);
        // With a delta of exactly 0, gcj2wgs must return a point outside China unchanged.
        assertEquals(2.35, wgs[0], 0);
        assertEquals(48.85, wgs[1], 0);
        double[] bd = GPSConvetor.wgs2bd(2.35, 48.85);
        double[] gcj2bd = GPSConvetor.gcj2bd(2.35, 48.85);
        // Since no GCJ shift applies there, wgs2bd and gcj2bd must give bit-identical results.
        assertEquals(gcj2bd[0], bd[0], 0);
        assertEquals(gcj2bd[1], bd[1], 0);
    }
}

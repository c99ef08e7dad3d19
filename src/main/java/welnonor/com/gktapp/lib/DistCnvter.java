/*
 * Approximates the distance in metres between two longitude/latitude points on a flat plane,
 * scaling the longitude difference by the cosine of the mean latitude.
 */
package welnonor.com.gktapp.lib;

/**
 * 根据经纬度 计算距离
 */
public class DistCnvter {
    private static final double PI = Math.PI;
    private static final double R = 6371229.00;// 地球半径
    public static final double LNGLATDIST = 0.002248;

    public static double getDistance(double longt1, double lat1, double longt2,
                                     double lat2) {
        double x, y, distance;
        x = (longt2 - longt1) * PI * R
                * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
        // 0.001 degrees of latitude gives y ≈ 0.001 × 111199 ≈ 111.2 metres.
        y = (lat2 - lat1) * PI * R / 180;
        distance = Math.hypot(x, y);// 勾股定理求斜边距离
        return distance;
    }
}

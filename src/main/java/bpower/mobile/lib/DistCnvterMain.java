/*
 * Estimates the distance in meters between two longitude/latitude points on a flat-earth
 * approximation, scaling the longitude difference by the cosine of the mean latitude.
 */
package bpower.mobile.lib;

public class DistCnvterMain {
	
	// 经纬度转距离公式的重要参数
	private final static double PI = 3.14159265358979323; // 圆周率
	private final static double R = 6371229;   			// 地球的半径

	public final static double LNGLATDIST = 0.002248; 
	
	public static double getDistance(double longt1, double lat1, double longt2, double lat2) {
		double x, y, distance;
		x = (longt2 - longt1) * PI * R
				* Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		// One degree of latitude gives π·6371229/180 ≈ 111199 m, so 0.001° is about 111.2 m.
		y = (lat2 - lat1) * PI * R / 180;
		distance = Math.hypot(x, y); // sqrt(x*x+y*y)

		return distance;
	}
}

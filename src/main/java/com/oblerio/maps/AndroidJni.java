package com.oblerio.maps;

import android.graphics.Bitmap;
import android.util.Log;

public class AndroidJni {
	public static int lastStatus = 0;
	public static int lastCode = 0;

	static {
		try {
			// A load failure is only logged, so the class still loads and the first native call
			// then throws UnsatisfiedLinkError.
			System.loadLibrary("E511Map");
		} catch (UnsatisfiedLinkError ule) {
			Log.v("MapJni", ule.getMessage());
		}
	}

	/**
	 * 地图引擎初始化，首次使用前请先调用initcallback来初始化回调函数
	 * @return int
	 */
	public static native int InitMapEngine(String dataDir, String vectorMapDir,	String rasterMapDir, int nLeft, int nTop);

	public static native void UnInitMapEngine();

	/**
	 * 设置是否显示地图
	 * @param show boolean
	 */
	public static native void SetShowMap(boolean show);

	/**
	 * 是否正在显示地图
	 * @return	boolean
	 */
	public static native boolean GetShowMap();

	/**
	 * 设置是否显示标注
	 * @param show boolean
	 */
	public static native void SetShowLable(boolean show);
/**
 * 是否正在显示标注
 * @return result boolean
 */
	public static native boolean GetShowLable();
	
	/**
	 * 设置地图显示中心（经纬度）
	 * @return int
	 */
	public static native int SetMapCenter(float nLeft, float nTop);

	/**
	 * 获取地图显示中心，结果写入数组
	 * @param fLeft float[]
	 */
	public static native void GetMapCenter(float[] fLeft);

	/**
	 * 设置地图缩放级别
	 * @return int
	 */
	public static native int SetMapScale(int nLeft);

	/**
	 * The engine's scale is one below MapView2's zoom: getZoom adds 1 and setZoom subtracts 1.
	 */
	public static native int GetMapScale();
	
	/**
	 * 设置地图旋转角
	 * @param fLeft float
	 */
	public static native int SetMapRotate(float fLeft);

	/**
	 * 获取地图旋转角
	 */
	public static native int GetMapRotate();
	
	/**
	 * 将startX，startY点移到屏幕中心
	 * @param startX int
	 * @param startY int
	 * @return	int
	 */
	public static native int MoveMap(int startX, int startY);

	/**
	 * 刷新地图，在地图参数变化时调用
	 * @return	int
	 */
	public static native int DrawMap();

	/**
	 * 获取地图图像，不刷新
	 * */
	public static native void GetMapBmp(Bitmap bmp);
	
	/**
	* 将地图坐标转化为屏幕坐标fXY地图坐标，nXY屏幕坐标传出
	 * @param fXY float[]
	 * @param nXY int[]
	 */
	public static native void MapToScreen(float[] fXY,int[] nXY);

	/**
	* 将屏幕坐标转化为地图坐标nXY屏幕坐标，fXY地图坐标传出
	 * @param nXY int[]
	 * @param fXY float[]
	 */
	public static native void ScreenToMap(int[] nXY,float[] fXY);
	
	public static native boolean Wcg(double[]pLongitude, double[]pLatitude);
	
	/**
	 * MapView2 recycles the old bitmap and passes a new one sized bmpWidth x bmpHeight.
	 */
	public static native void OnSizeChange(int bmpWidth, int bmpHeight, Bitmap bmp);

	public static native int SetPoiIconSize(int nSize);

	public static native void SetScreenScale(float nSize);

	public static native void TestMapHeader();

	public static native boolean SetMapColor(int  nRed, int nGreen, int nBlue);
	
	/**
	 * Registers the callback object and the target bitmap. MapView2 calls this before
	 * InitMapEngine.
	 */
	public static native int initcallback(Object obj, Bitmap bmp);

	/**
	 * Takes the bare names of the *.map files listed in the static map directory.
	 */
	public static native void SetOfflineMap(String offlineMaps[]);
	/**
	 * requestID comes from DownloadTask.requestId. The call is made on the handler's thread once a
	 * download finishes.
	 */
	public static native int CombineDownloadData(int requestID, byte[] data);
	public static native void DrawPolyLine(int[]vPos,int nNum,int nColor,int nWidth,int bSearchStart);
}

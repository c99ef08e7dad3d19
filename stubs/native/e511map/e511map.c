/*
 * Stand-in for libE511Map.so, the native vector map engine that com.oblerio.maps.AndroidJni
 * loads. The renderer itself can't be had; this plain library only keeps the view state (centre,
 * scale, rotation, size, colour, show flags) and converts between map and screen points with
 * Web Mercator (256-pixel tiles, level = scale + 1), so that map screens open and markers place.
 * GetMapBmp fills the frame with the background colour; no map art, labels or downloads.
 */
#include <jni.h>
#include <math.h>

#define FN(name) Java_com_oblerio_maps_AndroidJni_##name

static double centerLon = 114.0616, centerLat = 22.5464;
static int scale = 10, width = 256, height = 256;
static float rotation = 0, screenScale = 1;
static int poiIconSize = 20;
static jboolean showMap = JNI_TRUE, showLabel = JNI_TRUE;
static int red = 250, green = 250, blue = 250;

static double worldSize(void) { return 256.0 * pow(2.0, scale + 1); }

static double lonToX(double lon) { return (lon + 180.0) / 360.0 * worldSize(); }

static double latToY(double lat) {
    if (lat > 85.05112878) lat = 85.05112878;
    if (lat < -85.05112878) lat = -85.05112878;
    double r = lat * M_PI / 180.0;
    return (0.5 - log(tan(M_PI / 4 + r / 2)) / (2 * M_PI)) * worldSize();
}

static double xToLon(double x) { return x / worldSize() * 360.0 - 180.0; }

static double yToLat(double y) {
    double n = M_PI * (1 - 2 * y / worldSize());
    return atan(sinh(n)) * 180.0 / M_PI;
}

static void screenToMap(int x, int y, double *lon, double *lat) {
    *lon = xToLon(lonToX(centerLon) + x - width / 2.0);
    *lat = yToLat(latToY(centerLat) + y - height / 2.0);
}

JNIEXPORT jint JNICALL FN(InitMapEngine)(JNIEnv *env, jclass c, jstring base, jstring vec, jstring raster, jint w, jint h) {
    width = w; height = h;
    return 0;
}
JNIEXPORT void JNICALL FN(UnInitMapEngine)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(SetShowMap)(JNIEnv *env, jclass c, jboolean show) { showMap = show; }
JNIEXPORT jboolean JNICALL FN(GetShowMap)(JNIEnv *env, jclass c) { return showMap; }
JNIEXPORT void JNICALL FN(SetShowLable)(JNIEnv *env, jclass c, jboolean show) { showLabel = show; }
JNIEXPORT jboolean JNICALL FN(GetShowLable)(JNIEnv *env, jclass c) { return showLabel; }

JNIEXPORT jint JNICALL FN(SetMapCenter)(JNIEnv *env, jclass c, jfloat lon, jfloat lat) {
    centerLon = lon; centerLat = lat;
    return 0;
}
JNIEXPORT void JNICALL FN(GetMapCenter)(JNIEnv *env, jclass c, jfloatArray out) {
    jfloat v[2] = { (jfloat) centerLon, (jfloat) centerLat };
    (*env)->SetFloatArrayRegion(env, out, 0, 2, v);
}
JNIEXPORT jint JNICALL FN(SetMapScale)(JNIEnv *env, jclass c, jint s) {
    if (s < 0 || s > 19) return -1;
    scale = s;
    return 0;
}
JNIEXPORT jint JNICALL FN(GetMapScale)(JNIEnv *env, jclass c) { return scale; }
JNIEXPORT jint JNICALL FN(SetMapRotate)(JNIEnv *env, jclass c, jfloat r) { rotation = r; return 0; }
JNIEXPORT jint JNICALL FN(GetMapRotate)(JNIEnv *env, jclass c) { return (jint) rotation; }

/* Moves the screen point (x, y) to the centre. */
JNIEXPORT jint JNICALL FN(MoveMap)(JNIEnv *env, jclass c, jint x, jint y) {
    double lon, lat;
    screenToMap(x, y, &lon, &lat);
    centerLon = lon; centerLat = lat;
    return 0;
}
JNIEXPORT jint JNICALL FN(DrawMap)(JNIEnv *env, jclass c) { return 0; }

/* The frame is the background colour (Bitmap.eraseColor). */
JNIEXPORT void JNICALL FN(GetMapBmp)(JNIEnv *env, jclass c, jobject bmp) {
    if (bmp == NULL) return;
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "eraseColor", "(I)V");
    if (erase != NULL)
        (*env)->CallVoidMethod(env, bmp, erase, (jint) (0xFF000000u | (red << 16) | (green << 8) | blue));
}

JNIEXPORT void JNICALL FN(MapToScreen)(JNIEnv *env, jclass c, jfloatArray in, jintArray out) {
    jfloat f[2];
    (*env)->GetFloatArrayRegion(env, in, 0, 2, f);
    jint n[2];
    n[0] = (jint) floor(width / 2.0 + lonToX(f[0]) - lonToX(centerLon) + 0.5);
    n[1] = (jint) floor(height / 2.0 + latToY(f[1]) - latToY(centerLat) + 0.5);
    (*env)->SetIntArrayRegion(env, out, 0, 2, n);
}
JNIEXPORT void JNICALL FN(ScreenToMap)(JNIEnv *env, jclass c, jintArray in, jfloatArray out) {
    jint n[2];
    (*env)->GetIntArrayRegion(env, in, 0, 2, n);
    double lon, lat;
    screenToMap(n[0], n[1], &lon, &lat);
    jfloat f[2] = { (jfloat) lon, (jfloat) lat };
    (*env)->SetFloatArrayRegion(env, out, 0, 2, f);
}

/* WGS-84 to map coordinates: the stand-in's map is in WGS-84, so the point is copied. */
JNIEXPORT jboolean JNICALL FN(Wcg)(JNIEnv *env, jclass c, jdoubleArray in, jdoubleArray out) {
    jsize len = (*env)->GetArrayLength(env, in);
    if ((*env)->GetArrayLength(env, out) < len) len = (*env)->GetArrayLength(env, out);
    jdouble v[3];
    if (len > 3) len = 3;
    (*env)->GetDoubleArrayRegion(env, in, 0, len, v);
    (*env)->SetDoubleArrayRegion(env, out, 0, len, v);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(OnSizeChange)(JNIEnv *env, jclass c, jint w, jint h, jobject bmp) {
    width = w; height = h;
}
JNIEXPORT jint JNICALL FN(SetPoiIconSize)(JNIEnv *env, jclass c, jint size) { poiIconSize = size; return 0; }
JNIEXPORT void JNICALL FN(SetScreenScale)(JNIEnv *env, jclass c, jfloat s) { screenScale = s; }
JNIEXPORT void JNICALL FN(TestMapHeader)(JNIEnv *env, jclass c) {}
JNIEXPORT jboolean JNICALL FN(SetMapColor)(JNIEnv *env, jclass c, jint r, jint g, jint b) {
    red = r & 0xff; green = g & 0xff; blue = b & 0xff;
    return JNI_TRUE;
}
JNIEXPORT jint JNICALL FN(initcallback)(JNIEnv *env, jclass c, jobject obj, jobject bmp) { return 0; }
JNIEXPORT void JNICALL FN(SetOfflineMap)(JNIEnv *env, jclass c, jobjectArray maps) {}
JNIEXPORT jint JNICALL FN(CombineDownloadData)(JNIEnv *env, jclass c, jint id, jbyteArray data) { return 0; }
JNIEXPORT void JNICALL FN(DrawPolyLine)(JNIEnv *env, jclass c, jintArray pos, jint n, jint color, jint w, jint start) {}

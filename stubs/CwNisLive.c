/*
 * Stand-in for the maker's native library CwNisLive (the closed face-liveness algorithm behind
 * cn.lansatec.sdk.CwNisLive), which cannot be had here. It runs no face detection and no model:
 * the face box is the rect the caller gives, clipped to the visible frame, and the skin score is
 * the mean brightness of that box in the NIR frame (in the visible frame in monocular mode).
 * getSupportCameraCount, the camera-binding licence check, counts no camera: it answers 0 always.
 * Built by the Maven build into target/native/libCwNisLive.so.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define UNSET (-9999.0f)

typedef struct {
    int cameraType, detectMode;
    float skin, yaw, pitch, rangeLeft, rangeRight;
    int debugLog, saveBmp;
    long frames;
    int faceId, hadFace;
    jobject pending; /* global ref to the result map not read yet */
} Ctx;

typedef struct { int l, t, r, b; } Box;

static int lastError = 0;
static int jniLogger = 0;

static const struct { int code; const char *name; } NAMES[] = {
    {0, "CW_NIS_OK"}, {1, "CW_NIS_LIV_FAILED"}, {2, "CW_NIS_LIV_ERR_UNAUTHORIZED"},
    {3, "CW_NIS_LIV_ERR_UNKNOWN"}, {26000, "CW_NIS_LIV_IS_LIVE"}, {26001, "CW_NIS_LIV_IS_UNLIVE"},
    {26002, "CW_NIS_LIV_MALLOC_FAILED"}, {26003, "CW_NIS_LIV_MODEL_FAILED"},
    {26004, "CW_NIS_LIV_INPUT_UNINIT"}, {26005, "CW_NIS_LIV_INPUT_NO_FACE"},
    {26006, "CW_NIS_LIV_DECODE_FAILED"}, {26007, "CW_NIS_LIV_INPUT_IMAGE_UNVALID"},
    {26008, "CW_NIS_LIV_NO_PAIR_FACE"}, {26009, "CW_NIS_LIV_SKIN_FAILED"},
    {26010, "CW_NIS_LIV_DIST_FAILED"}, {26011, "CW_NIS_LIV_NIS_NO_FACE"},
    {26012, "CW_NIS_LIV_VIS_NO_FACE"}, {26013, "CW_NIS_LIV_UNAUTHORIZED"},
    {26014, "CW_NIS_LIV_FACE_NUM_ERR"}, {26015, "CW_NIS_LIV_CAM_UNAUTHORIZED"},
    {26016, "CW_NIS_LIV_UNKNOWN"}, {26017, "CW_NIS_LIV_IS_WAITE_FRAME"},
    {26018, "CW_NIS_LIV_HEAD_POSE_NOT_GOOD"}, {26019, "CW_NIS_LIV_VIS_WRONG_DATA"},
    {30001, "CW_APP_NIS_LIV_CAM_UNAUTHORIZED"},
};

/* A line on Java's System.err, so that the host's own stream shows it. */
static void say(JNIEnv *env, const char *fmt, ...) {
    char buf[256];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
    jstring line = (*env)->NewStringUTF(env, buf);
    (*env)->CallVoidMethod(env, err, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err),
            "println", "(Ljava/lang/String;)V"), line);
    (*env)->DeleteLocalRef(env, line);
    (*env)->DeleteLocalRef(env, err);
    (*env)->DeleteLocalRef(env, sys);
}

#define CALLED(name) do { if (jniLogger) say(env, "CwNisLive.%s", name); } while (0)

/* Bytes of a picture of IColorType type, -1 for another type. */
static long pictureSize(int type, int w, int h) {
    long n = (long) w * h;
    switch (type) {
        case 0: case 9: return n;
        case 1: case 3: return 3 * n;
        case 2: case 4: return 4 * n;
        case 5: case 6: case 7: case 8: return n + 2 * (n / 4);
        default: return -1;
    }
}

/* Bytes a pixel takes in the plane that is cut out: the Y plane for YUV types. */
static int pixelBytes(int type) {
    return (type >= 1 && type <= 4) ? ((type == 2 || type == 4) ? 4 : 3) : 1;
}

static int luminance(int type, const jbyte *d, int w, int x, int y) {
    int bpp = pixelBytes(type);
    const unsigned char *p = (const unsigned char *) d + ((long) y * w + x) * bpp;
    if (bpp == 1) return p[0];
    int r = (type <= 2) ? p[2] : p[0], b = (type <= 2) ? p[0] : p[2];
    return (299 * r + 587 * p[1] + 114 * b) / 1000;
}

static jbyteArray cut(JNIEnv *env, const jbyte *d, int w, int bpp, Box k) {
    int rowBytes = (k.r - k.l) * bpp;
    jbyteArray out = (*env)->NewByteArray(env, rowBytes * (k.b - k.t));
    for (int y = k.t; y < k.b; y++) {
        (*env)->SetByteArrayRegion(env, out, (y - k.t) * rowBytes, rowBytes, d + ((long) y * w + k.l) * bpp);
    }
    return out;
}

static void put(JNIEnv *env, jobject map, const char *key, jobject val) {
    jclass c = (*env)->GetObjectClass(env, map);
    jstring k = (*env)->NewStringUTF(env, key);
    (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, c, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), k, val);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, val);
    (*env)->DeleteLocalRef(env, c);
}

static jobject boxed(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

#define INT(v) boxed(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint) (v))
#define LONG(v) boxed(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jlong) (v))
#define FLOAT(v) boxed(env, "java/lang/Float", "(F)Ljava/lang/Float;", (jdouble) (v))

static void putFace(JNIEnv *env, jobject map, const char *key, jobject val) {
    char k[80];
    snprintf(k, sizeof k, "0_%s", key);
    put(env, map, k, val);
}

static void putRect(JNIEnv *env, jobject map, const char *kind, Box k) {
    char key[64];
    float xs[4] = {k.l, k.r, k.r, k.l}, ys[4] = {k.t, k.t, k.b, k.b};
    const char *names[4] = {"x", "y", "width", "height"};
    int vals[4] = {k.l, k.t, k.r - k.l, k.b - k.t};
    for (int i = 0; i < 4; i++) {
        snprintf(key, sizeof key, "face_%s_rect_%s", kind, names[i]);
        putFace(env, map, key, INT(vals[i]));
    }
    jfloatArray ax = (*env)->NewFloatArray(env, 4), ay = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, ax, 0, 4, xs);
    (*env)->SetFloatArrayRegion(env, ay, 0, 4, ys);
    snprintf(key, sizeof key, "%s_keypts_x", kind);
    putFace(env, map, key, ax);
    snprintf(key, sizeof key, "%s_keypts_y", kind);
    putFace(env, map, key, ay);
}

static jobject newMap(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/util/HashMap");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return m;
}

/*
 * Checks a frame pair as doPushFrames and detectFacesRect take it and clips the rect to the
 * visible frame. Returns 0 with the box, else the error code.
 */
static int checkFrames(JNIEnv *env, jlong h, jint type, jbyteArray vis, jint vw, jint vh,
                       jbyteArray nis, jint nw, jint nh, jint rot, jint mir,
                       jint l, jint t, jint r, jint b, Box *k) {
    if (0 == h) return 3;
    if (NULL == vis) return 26004;
    long size = pictureSize(type, vw, vh);
    if (size < 0) return 26019;
    if (vw < 64 || vh < 64 || (NULL != nis && (nw < 64 || nh < 64))) return 26007;
    if ((*env)->GetArrayLength(env, vis) < size) return 26019;
    if (NULL != nis && (*env)->GetArrayLength(env, nis) < (long) nw * nh) return 26006;
    if (rot < 0 || rot > 3 || mir < 0 || mir > 3) return 1;
    k->l = l < 0 ? 0 : (l > vw ? vw : l);
    k->r = r < 0 ? 0 : (r > vw ? vw : r);
    k->t = t < 0 ? 0 : (t > vh ? vh : t);
    k->b = b < 0 ? 0 : (b > vh ? vh : b);
    return 0;
}

/* The context of a handle: NULL, with last error 3, for handle 0. */
static Ctx *context(jlong h) {
    if (0 == h) lastError = 3;
    return (Ctx *) (size_t) h;
}

static int isEmpty(Box k) {
    return k.r <= k.l || k.b <= k.t;
}

JNIEXPORT void JNICALL Java_cn_lansatec_sdk_CwNisLive_enableLogger(JNIEnv *env, jclass cls, jboolean enable) {
    jniLogger = enable;
    CALLED("enableLogger");
}

JNIEXPORT jint JNICALL Java_cn_lansatec_sdk_CwNisLive_getLastErrorCode(JNIEnv *env, jclass cls) {
    CALLED("getLastErrorCode");
    return lastError;
}

JNIEXPORT void JNICALL Java_cn_lansatec_sdk_CwNisLive_clearLastErrorCode(JNIEnv *env, jclass cls) {
    CALLED("clearLastErrorCode");
    lastError = 0;
}

JNIEXPORT jstring JNICALL Java_cn_lansatec_sdk_CwNisLive_getLastErrorMsg(JNIEnv *env, jclass cls, jint code) {
    CALLED("getLastErrorMsg");
    for (size_t i = 0; i < sizeof NAMES / sizeof NAMES[0]; i++) {
        if (NAMES[i].code == code) return (*env)->NewStringUTF(env, NAMES[i].name);
    }
    return (*env)->NewStringUTF(env, "UNKNOWN");
}

JNIEXPORT jint JNICALL Java_cn_lansatec_sdk_CwNisLive_getSupportCameraCount(JNIEnv *env, jclass cls,
        jintArray vids, jintArray pids) {
    CALLED("getSupportCameraCount");
    /* The maker's list of bound cameras cannot be had: no camera counts. */
    return 0;
}

JNIEXPORT jstring JNICALL Java_cn_lansatec_sdk_CwNisLive_getVersion(JNIEnv *env, jclass cls, jlong h) {
    CALLED("getVersion");
    return 0 == h ? NULL : (*env)->NewStringUTF(env, "CwNisLive stand-in (stubs/, no algorithm)");
}

JNIEXPORT jlong JNICALL Java_cn_lansatec_sdk_CwNisLive_initService(JNIEnv *env, jclass cls,
        jstring folder, jint cameraIDType, jint detectMode) {
    CALLED("initService");
    struct stat st;
    const char *path = NULL == folder ? NULL : (*env)->GetStringUTFChars(env, folder, NULL);
    int ok = NULL != path && 0 == stat(path, &st) && S_ISDIR(st.st_mode);
    if (NULL != path) (*env)->ReleaseStringUTFChars(env, folder, path);
    if (!ok) {
        lastError = 26003;
        return 0;
    }
    Ctx *c = calloc(1, sizeof(Ctx));
    c->cameraType = cameraIDType;
    c->detectMode = detectMode;
    c->skin = 0.15f;
    c->yaw = 7.33f;
    c->pitch = 8.78f;
    c->rangeLeft = 0.2f;
    c->rangeRight = 0.2f;
    lastError = 0;
    return (jlong) (size_t) c;
}

JNIEXPORT jboolean JNICALL Java_cn_lansatec_sdk_CwNisLive_unInitService(JNIEnv *env, jclass cls, jlong h) {
    CALLED("unInitService");
    Ctx *c = context(h);
    if (NULL == c) return JNI_FALSE;
    if (NULL != c->pending) (*env)->DeleteGlobalRef(env, c->pending);
    free(c);
    lastError = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_lansatec_sdk_CwNisLive_doPushFrames(JNIEnv *env, jclass cls, jlong h,
        jint type, jbyteArray vis, jint vw, jint vh, jbyteArray nis, jint nw, jint nh,
        jint rot, jint mir, jint l, jint t, jint r, jint b, jlong timestamp) {
    CALLED("doPushFrames");
    Box k, nk = {0, 0, 0, 0};
    int err = checkFrames(env, h, type, vis, vw, vh, nis, nw, nh, rot, mir, l, t, r, b, &k);
    if (0 != err) {
        lastError = err;
        return JNI_FALSE;
    }
    Ctx *c = (Ctx *) (size_t) h;
    c->frames++;
    jobject map = newMap(env);
    if (isEmpty(k)) {
        c->hadFace = 0;
        put(env, map, "result_count", INT(0));
        lastError = 26005;
    } else {
        if (!c->hadFace) c->faceId++;
        c->hadFace = 1;
        int mono = 0 == c->cameraType;
        jbyte *vd = (*env)->GetByteArrayElements(env, vis, NULL);
        jbyte *nd = (mono || NULL == nis) ? NULL : (*env)->GetByteArrayElements(env, nis, NULL);
        long sum = 0;
        if (NULL != nd) {
            nk.l = (long) k.l * nw / vw;
            nk.r = (long) k.r * nw / vw;
            nk.t = (long) k.t * nh / vh;
            nk.b = (long) k.b * nh / vh;
            for (int y = nk.t; y < nk.b; y++)
                for (int x = nk.l; x < nk.r; x++) sum += (unsigned char) nd[(long) y * nw + x];
        } else if (mono) {
            for (int y = k.t; y < k.b; y++)
                for (int x = k.l; x < k.r; x++) sum += luminance(type, vd, vw, x, y);
        }
        long area = mono ? (long) (k.r - k.l) * (k.b - k.t) : (long) (nk.r - nk.l) * (nk.b - nk.t);
        float score = area > 0 ? sum / (area * 255.0f) : 0;
        int code = (!mono && NULL == nis) ? 26008 : (score >= c->skin ? 26000 : 26009);
        int bpp = pixelBytes(type);
        put(env, map, "result_count", INT(1));
        putFace(env, map, "frame_id", LONG(c->frames));
        putFace(env, map, "face_id", INT(c->faceId));
        putFace(env, map, "detect_code", INT(code));
        putFace(env, map, "detect_score", FLOAT(score));
        putFace(env, map, "face_quality", FLOAT((float) (k.r - k.l) * (k.b - k.t) / ((float) vw * vh)));
        putRect(env, map, "vis", k);
        putRect(env, map, "nis", nk);
        putFace(env, map, "align_vis_width", INT(k.r - k.l));
        putFace(env, map, "align_vis_height", INT(k.b - k.t));
        putFace(env, map, "align_vis_img", cut(env, vd, vw, bpp, k));
        putFace(env, map, "cliped_face_vis_width", INT(k.r - k.l));
        putFace(env, map, "cliped_face_vis_height", INT(k.b - k.t));
        putFace(env, map, "cliped_face_vis_img", cut(env, vd, vw, bpp, k));
        if (!isEmpty(nk)) {
            putFace(env, map, "align_nis_width", INT(nk.r - nk.l));
            putFace(env, map, "align_nis_height", INT(nk.b - nk.t));
            putFace(env, map, "align_nis_img", cut(env, nd, nw, 1, nk));
        }
        if (c->debugLog) say(env, "CwNisLive frame %ld skin score %.3f code %d", c->frames, score, code);
        (*env)->ReleaseByteArrayElements(env, vis, vd, JNI_ABORT);
        if (NULL != nd) (*env)->ReleaseByteArrayElements(env, nis, nd, JNI_ABORT);
        lastError = 0;
    }
    if (NULL != c->pending) (*env)->DeleteGlobalRef(env, c->pending);
    c->pending = (*env)->NewGlobalRef(env, map);
    (*env)->DeleteLocalRef(env, map);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_cn_lansatec_sdk_CwNisLive_doGetResult(JNIEnv *env, jclass cls, jlong h) {
    CALLED("doGetResult");
    Ctx *c = context(h);
    if (NULL == c) return NULL;
    lastError = 0;
    if (NULL == c->pending) return newMap(env);
    jobject map = (*env)->NewLocalRef(env, c->pending);
    (*env)->DeleteGlobalRef(env, c->pending);
    c->pending = NULL;
    return map;
}

JNIEXPORT jobject JNICALL Java_cn_lansatec_sdk_CwNisLive_detectFacesRect(JNIEnv *env, jclass cls, jlong h,
        jint type, jbyteArray vis, jint vw, jint vh, jbyteArray nis, jint nw, jint nh,
        jint rot, jint mir, jint l, jint t, jint r, jint b, jlong timestamp) {
    CALLED("detectFacesRect");
    Box k;
    int err = checkFrames(env, h, type, vis, vw, vh, nis, nw, nh, rot, mir, l, t, r, b, &k);
    if (0 != err) {
        lastError = err;
        return NULL;
    }
    lastError = isEmpty(k) ? 26005 : 0;
    jobject map = newMap(env);
    put(env, map, "code", INT(lastError));
    put(env, map, "left", INT(k.l));
    put(env, map, "top", INT(k.t));
    put(env, map, "right", INT(k.r));
    put(env, map, "bottom", INT(k.b));
    return map;
}

JNIEXPORT jboolean JNICALL Java_cn_lansatec_sdk_CwNisLive_setSkinScore(JNIEnv *env, jclass cls, jlong h, jfloat s) {
    CALLED("setSkinScore");
    Ctx *c = context(h);
    if (NULL == c) return JNI_FALSE;
    if (s < 0 || s > 1) {
        lastError = 1;
        return JNI_FALSE;
    }
    c->skin = s;
    lastError = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_lansatec_sdk_CwNisLive_setParams(JNIEnv *env, jclass cls, jlong h,
        jfloat skin, jfloat yaw, jfloat pitch, jfloat left, jfloat right) {
    CALLED("setParams");
    Ctx *c = context(h);
    if (NULL == c) return JNI_FALSE;
    if (UNSET != skin) c->skin = skin;
    if (UNSET != yaw) c->yaw = yaw;
    if (UNSET != pitch) c->pitch = pitch;
    if (UNSET != left) c->rangeLeft = left;
    if (UNSET != right) c->rangeRight = right;
    lastError = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_lansatec_sdk_CwNisLive_setDebugLog(JNIEnv *env, jclass cls, jlong h,
        jboolean log, jboolean bmp) {
    CALLED("setDebugLog");
    Ctx *c = context(h);
    if (NULL == c) return JNI_FALSE;
    c->debugLog = log;
    c->saveBmp = bmp;
    lastError = 0;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_cn_lansatec_sdk_CwNisLive_isPictureGray(JNIEnv *env, jclass cls, jlong h,
        jint type, jbyteArray data, jint w, jint hgt) {
    CALLED("isPictureGray");
    long size = pictureSize(type, w, hgt);
    if (NULL == data || size < 0 || (*env)->GetArrayLength(env, data) < size) {
        lastError = NULL == data ? 26004 : 26006;
        return -1;
    }
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    long n = (long) w * hgt;
    int gray = 1, bpp = pixelBytes(type);
    if (type >= 5) {
        for (long i = n; gray && i < size; i++) gray = (unsigned char) d[i] == 128;
    } else if (bpp > 1) {
        for (long i = 0; gray && i < n; i++) gray = d[i * bpp] == d[i * bpp + 1] && d[i * bpp + 1] == d[i * bpp + 2];
    }
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    lastError = 0;
    return gray;
}

JNIEXPORT jint JNICALL Java_cn_lansatec_sdk_CwNisLive_changeYuv420(JNIEnv *env, jclass cls,
        jbyteArray data, jint w, jint h, jint src, jint dst) {
    CALLED("changeYuv420");
    if (NULL == data || src < 5 || src > 8 || dst < 5 || dst > 8
            || (*env)->GetArrayLength(env, data) < pictureSize(src, w, h)) {
        return -1;
    }
    long n = (long) w * h, q = n / 4;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *u = malloc(q + 1), *v = malloc(q + 1), *c = d + n;
    /* planes in YUV420P (5) and YV12 (6), pairs in NV12 (7) and NV21 (8) */
    for (long i = 0; i < q; i++) {
        u[i] = src == 5 ? c[i] : src == 6 ? c[q + i] : src == 7 ? c[2 * i] : c[2 * i + 1];
        v[i] = src == 5 ? c[q + i] : src == 6 ? c[i] : src == 7 ? c[2 * i + 1] : c[2 * i];
    }
    for (long i = 0; i < q; i++) {
        if (dst == 5) { c[i] = u[i]; c[q + i] = v[i]; }
        if (dst == 6) { c[i] = v[i]; c[q + i] = u[i]; }
        if (dst == 7) { c[2 * i] = u[i]; c[2 * i + 1] = v[i]; }
        if (dst == 8) { c[2 * i] = v[i]; c[2 * i + 1] = u[i]; }
    }
    free(u);
    free(v);
    (*env)->ReleaseByteArrayElements(env, data, d, 0);
    return 0;
}

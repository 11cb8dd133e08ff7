/*
 * Stand-in for libautocrop, the native page-corner detector that
 * com.tordevio.sdk.scanning.CropManager loads (System.loadLibrary("autocrop")) and calls as
 *
 *     native boolean findCropCorners(int imageWidth, int imageHeight, Bitmap bitmap, int[] cropPoints)
 *
 * The original library is not in the tree and not served; this is a small replacement written
 * from its caller. It looks for a light page on a darker background: the pixels are split into
 * light and dark at the grey level that best separates them (Otsu), the largest 4-connected light
 * region is taken as the page, and its extreme points give the corners (top-left = smallest x+y,
 * top-right = largest x-y, bottom-right = largest x+y, bottom-left = largest y-x). cropPoints
 * receives them as x,y pairs in the order TL, TR, BR, BL, in imageWidth x imageHeight
 * coordinates. It answers false (and leaves cropPoints alone) when the picture has no clear
 * light/dark split or no light region of a page's size.
 *
 * The pixels are read through the Bitmap's own Java methods (getWidth, getHeight, getPixels), so
 * the library needs nothing but JNI.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* The two grey classes must differ by at least this much on average. */
#define MIN_CONTRAST 40.0
/* The page must cover at least this fraction of the picture. */
#define MIN_PAGE_FRACTION 0.05

static int otsu_threshold(const unsigned char *grey, long n, double *contrast) {
    long hist[256];
    memset(hist, 0, sizeof(hist));
    double total = 0;
    for (long i = 0; i < n; i++) {
        hist[grey[i]]++;
        total += grey[i];
    }
    double sumBelow = 0, bestVar = -1;
    long countBelow = 0;
    int best = -1;
    for (int t = 0; t < 255; t++) {
        countBelow += hist[t];
        sumBelow += (double) t * hist[t];
        long countAbove = n - countBelow;
        if (countBelow == 0 || countAbove == 0) {
            continue;
        }
        double meanBelow = sumBelow / countBelow;
        double meanAbove = (total - sumBelow) / countAbove;
        double d = meanAbove - meanBelow;
        double var = (double) countBelow * countAbove * d * d;
        if (var > bestVar) {
            bestVar = var;
            best = t;
            *contrast = d;
        }
    }
    return best;
}

JNIEXPORT jboolean JNICALL
Java_com_tordevio_sdk_scanning_CropManager_findCropCorners(JNIEnv *env, jobject self, jint imageWidth,
        jint imageHeight, jobject bitmap, jintArray cropPoints) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) {
        return JNI_FALSE;
    }
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w < 2 || h < 2 || (*env)->GetArrayLength(env, cropPoints) < 8) {
        return JNI_FALSE;
    }
    long n = (long) w * h;

    jintArray jpixels = (*env)->NewIntArray(env, (jsize) n);
    if (jpixels == NULL) {
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, jpixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return JNI_FALSE;
    }
    jint *argb = malloc(sizeof(jint) * n);
    unsigned char *grey = malloc(n);
    unsigned char *seen = calloc(n, 1);
    int *stack = malloc(sizeof(int) * n);
    if (argb == NULL || grey == NULL || seen == NULL || stack == NULL) {
        free(argb); free(grey); free(seen); free(stack);
        return JNI_FALSE;
    }
    (*env)->GetIntArrayRegion(env, jpixels, 0, (jsize) n, argb);
    (*env)->DeleteLocalRef(env, jpixels);
    for (long i = 0; i < n; i++) {
        unsigned int p = (unsigned int) argb[i];
        grey[i] = (unsigned char) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
    }
    free(argb);

    double contrast = 0;
    int threshold = otsu_threshold(grey, n, &contrast);
    jboolean found = JNI_FALSE;
    if (threshold >= 0 && contrast >= MIN_CONTRAST) {
        /* Largest 4-connected region of light pixels, with its extreme points. */
        long bestArea = 0;
        int best[8] = {0};
        for (long start = 0; start < n; start++) {
            if (seen[start] || grey[start] <= threshold) {
                continue;
            }
            long area = 0;
            int sp = 0;
            int c[8];
            int minSum = 1 << 30, maxDiff = -(1 << 30), maxSum = -1, maxNegDiff = -(1 << 30);
            seen[start] = 1;
            stack[sp++] = (int) start;
            while (sp > 0) {
                int i = stack[--sp];
                int x = i % w, y = i / w;
                area++;
                if (x + y < minSum) { minSum = x + y; c[0] = x; c[1] = y; }
                if (x - y > maxDiff) { maxDiff = x - y; c[2] = x; c[3] = y; }
                if (x + y > maxSum) { maxSum = x + y; c[4] = x; c[5] = y; }
                if (y - x > maxNegDiff) { maxNegDiff = y - x; c[6] = x; c[7] = y; }
                int next[4] = { x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1,
                                y > 0 ? i - w : -1, y < h - 1 ? i + w : -1 };
                for (int k = 0; k < 4; k++) {
                    int j = next[k];
                    if (j >= 0 && !seen[j] && grey[j] > threshold) {
                        seen[j] = 1;
                        stack[sp++] = j;
                    }
                }
            }
            if (area > bestArea) {
                bestArea = area;
                memcpy(best, c, sizeof(best));
            }
        }
        if (bestArea >= MIN_PAGE_FRACTION * n) {
            jint out[8];
            for (int k = 0; k < 8; k += 2) {
                out[k] = (jint) ((long) best[k] * imageWidth / w);
                out[k + 1] = (jint) ((long) best[k + 1] * imageHeight / h);
            }
            (*env)->SetIntArrayRegion(env, cropPoints, 0, 8, out);
            found = JNI_TRUE;
        }
    }
    free(grey);
    free(seen);
    free(stack);
    return found;
}

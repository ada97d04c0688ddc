/*
 * Stand-in for the vendor's libbitmap2Blur.so, the native half of com.ralrelia.fastblur.Fast2Blur
 * (the original library is not available). Built for the host JVM so the app can run under
 * Robolectric: it blurs the Bitmap in place with a box blur of radius blurLevel over its ARGB
 * pixels, read through the Bitmap's getPixels and written back through its private static
 * nativeSetPixels on mNativePtr (no libjnigraphics on the JVM). That path, like the real library's
 * locked pixels, does not check the mutable flag, so immutable (e.g. decoded) bitmaps blur too, and
 * it converts the ARGB ints to the Bitmap's own config (ARGB_8888, RGB_565).
 */
#include <jni.h>
#include <stdlib.h>

/* one box-blur pass along lines of len pixels, step apart, the lines lstride apart; edges clamped */
static void blur1(const jint *in, jint *out, int lines, int lstride, int len, int step, int r)
{
	int i, k, c, d = 2 * r + 1;
	for (i = 0; i < lines; i++) {
		const jint *s = in + (long) i * lstride;
		jint *o = out + (long) i * lstride;
		long sum[4] = {0, 0, 0, 0};
		for (k = -r; k <= r; k++) {
			unsigned p = s[(long) (k < 0 ? 0 : k >= len ? len - 1 : k) * step];
			for (c = 0; c < 4; c++)
				sum[c] += (p >> (c * 8)) & 0xff;
		}
		for (k = 0; k < len; k++) {
			unsigned v = 0, a, b;
			for (c = 0; c < 4; c++)
				v |= (unsigned) (sum[c] / d) << (c * 8);
			o[(long) k * step] = (jint) v;
			a = s[(long) (k + r + 1 >= len ? len - 1 : k + r + 1) * step];
			b = s[(long) (k - r < 0 ? 0 : k - r) * step];
			for (c = 0; c < 4; c++)
				sum[c] += (int) ((a >> (c * 8)) & 0xff) - (int) ((b >> (c * 8)) & 0xff);
		}
	}
}

JNIEXPORT void JNICALL Java_com_ralrelia_fastblur_Fast2Blur_buildBlur(JNIEnv *env, jclass clazz, jobject bitmap, jint blurLevel)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	jintArray arr;
	jint *px, *tmp;

	if (blurLevel < 1 || w <= 0 || h <= 0)
		return;
	arr = (*env)->NewIntArray(env, w * h);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env))
		return;
	px = (*env)->GetIntArrayElements(env, arr, NULL);
	tmp = malloc(sizeof(jint) * w * h);
	blur1(px, tmp, h, w, w, 1, blurLevel);	/* rows */
	blur1(tmp, px, w, 1, h, w, blurLevel);	/* columns */
	free(tmp);
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "nativeSetPixels", "(J[IIIIIII)V"),
			(*env)->GetLongField(env, bitmap, (*env)->GetFieldID(env, cls, "mNativePtr", "J")), arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

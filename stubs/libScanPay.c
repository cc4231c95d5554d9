/*
 * STAND-IN for the native card engine libScanPay (scanpay.it.engine.SPNativeEngine), which can't be
 * had here. It does not find a card in a picture nor read its print; it does the plain work below.
 *
 * - detectCard: a frame is an NV21 camera frame; its first width*height bytes are the luminance
 *   plane. An edge is found when the strip along that side (an eighth of the frame's height or
 *   width) has a mean luminance of at least 128. Flags: 0x80 top, 0x10 left, 0x40 bottom,
 *   0x20 right.
 * - wrapCard: the last frame's luminance scaled to the wrapped size, as opaque grey ARGB pixels.
 * - scanCard: the print is read from the very start of the frame's luminance plane, as ASCII: the
 *   number (digits, spaces allowed), one space, the expiry as MM/YY, then a zero byte, e.g.
 *   "4970 1012 3456 7890 12/28\0". It is read when the number has 12 to 19 digits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int imageWidth, imageHeight;
static unsigned char *frame;
static int frameWidth, frameHeight;
static jint *wrapped;
static char number[20] = "";
static char date[6] = "";

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_initSPCardDectector(JNIEnv *env, jclass cls,
		jint camWidth, jint camHeight, jint imgWidth, jint imgHeight, jfloat degree, jstring home) {
	imageWidth = imgWidth;
	imageHeight = imgHeight;
}

static int strip_is_light(int x0, int y0, int x1, int y1) {
	long sum = 0;
	for (int y = y0; y < y1; y++)
		for (int x = x0; x < x1; x++)
			sum += frame[y * frameWidth + x];
	return sum >= 128L * (x1 - x0) * (y1 - y0);
}

JNIEXPORT jchar JNICALL Java_scanpay_it_engine_SPNativeEngine_detectCard(JNIEnv *env, jclass cls,
		jbyteArray image, jint width, jint height, jchar skip) {
	if (frame == NULL || width != frameWidth || height != frameHeight) {
		free(frame);
		frame = malloc((size_t) width * height);
		frameWidth = width;
		frameHeight = height;
	}
	(*env)->GetByteArrayRegion(env, image, 0, width * height, (jbyte *) frame);
	int sy = height / 8, sx = width / 8;
	jchar flags = 0;
	if (strip_is_light(0, 0, width, sy)) flags |= 0x80;
	if (strip_is_light(0, 0, sx, height)) flags |= 0x10;
	if (strip_is_light(0, height - sy, width, height)) flags |= 0x40;
	if (strip_is_light(width - sx, 0, width, height)) flags |= 0x20;
	return flags;
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_wrapCard(JNIEnv *env, jclass cls) {
	free(wrapped);
	wrapped = malloc(sizeof(jint) * imageWidth * imageHeight);
	for (int y = 0; y < imageHeight; y++) {
		for (int x = 0; x < imageWidth; x++) {
			jint l = frame[(y * frameHeight / imageHeight) * frameWidth + x * frameWidth / imageWidth];
			wrapped[y * imageWidth + x] = (jint) 0xFF000000 | l << 16 | l << 8 | l;
		}
	}
}

JNIEXPORT jboolean JNICALL Java_scanpay_it_engine_SPNativeEngine_scanCard(JNIEnv *env, jclass cls) {
	int size = frameWidth * frameHeight, end = 0;
	while (end < size && frame[end] != 0) end++;
	/* the expiry: the last six bytes are " MM/YY" */
	if (end == size || end < 6) return JNI_FALSE;
	const unsigned char *d = frame + end - 6;
	if (d[0] != ' ' || d[3] != '/') return JNI_FALSE;
	for (int i = 1; i < 6; i++)
		if (i != 3 && (d[i] < '0' || d[i] > '9')) return JNI_FALSE;
	char digits[20];
	int n = 0;
	for (const unsigned char *c = frame; c < d; c++) {
		if (*c == ' ') continue;
		if (*c < '0' || *c > '9' || n == 19) return JNI_FALSE;
		digits[n++] = *c;
	}
	if (n < 12) return JNI_FALSE;
	memcpy(number, digits, n);
	number[n] = 0;
	memcpy(date, d + 1, 5);
	date[5] = 0;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_scanpay_it_engine_SPNativeEngine_getCardNumber(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, number);
}

JNIEXPORT jstring JNICALL Java_scanpay_it_engine_SPNativeEngine_getDateNumber(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, date);
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_getImageWrap(JNIEnv *env, jclass cls, jintArray image) {
	(*env)->SetIntArrayRegion(env, image, 0, imageWidth * imageHeight, wrapped);
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_release(JNIEnv *env, jclass cls) {
	free(frame);
	free(wrapped);
	frame = NULL;
	wrapped = NULL;
	frameWidth = frameHeight = 0;
}

/*
 * Stand-in for the native audio/video library "AVModule" (libAVModule.so) that
 * com.NordaTra.AVModule loads with System.loadLibrary("AVModule"); the real library is not
 * available. It implements every native method of com.NordaTra.AVModule so that the room's
 * audio/video code runs: AVInit hands out a non-zero session handle, everything else accepts
 * its call and does nothing. No media is sent or received, so no callback ever reaches Java.
 * Built by the pom with gcc (JDK JNI headers) into target/native, found through java.library.path.
 */
#include <jni.h>

/* Handles are just session numbers; 0 means "no session" to the Java side. */
static volatile jint next_handle = 0;

JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVInit
  (JNIEnv *env, jobject self, jobject object, jstring szServerIP, jint port, jint nRoomID, jint nUserID,
   jint nBufferTime, jint nVideoCodec, jint nVideoWidth, jint nVideoHeight, jint nFrame, jint nQuality,
   jint bOpenVideo, jint nAudioCodec, jint nSamlpeRate, jint nChannels, jint nBitRate, jint nBitSample,
   jint bOpenAudio)
{
	jint handle = __sync_add_and_fetch(&next_handle, 1);
	if (handle == 0) {
		handle = __sync_add_and_fetch(&next_handle, 1);
	}
	return handle;
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVClose
  (JNIEnv *env, jobject self, jint handle)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVSetBaseInfo
  (JNIEnv *env, jobject self, jint handle, jstring szServerIP, jint port, jint nRoomID, jint nUserID,
   jint nBufferTime)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVInsertOutput
  (JNIEnv *env, jobject self, jint handle, jint nUserID)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVDeleteOutput
  (JNIEnv *env, jobject self, jint handle, jint nUserID)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVSetAudioStatus
  (JNIEnv *env, jobject self, jint handle, jint nUserID, jint status)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVSetVideoStatus
  (JNIEnv *env, jobject self, jint handle, jint nUserID, jint status)
{
}

/* Nothing is transferred, so the measured network rate is 0. */
JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVGetNetRate
  (JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

/* Data calls report the whole buffer as taken. */
JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVAddVideoData
  (JNIEnv *env, jobject self, jint handle, jbyteArray data, jint nLength, jint nEncode, jint nIFrame)
{
	return nLength;
}

JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVInsertInput
  (JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVDeleteInput
  (JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVSetInputAudioStatus
  (JNIEnv *env, jobject self, jint handle, jint nStatus)
{
}

JNIEXPORT void JNICALL Java_com_NordaTra_AVModule_AVSetNS
  (JNIEnv *env, jobject self, jint handle, jint nStatus)
{
}

JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVAddAudioData
  (JNIEnv *env, jobject self, jint handle, jbyteArray buffer, jint nLength, jint nWaveFrameByte)
{
	return nLength;
}

JNIEXPORT jint JNICALL Java_com_NordaTra_AVModule_AVAddAudioDataEx
  (JNIEnv *env, jobject self, jint handle, jbyteArray data, jint dataLength, jbyteArray otherData,
   jint otherDataLength)
{
	return dataLength;
}

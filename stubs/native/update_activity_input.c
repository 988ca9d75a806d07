/*
 * Stand-in for the game's native input/sound plugin (libupdate_activity_input), which sits
 * between the Java side and the engine's scripts. Java queues touches here (CTouchMsgToNative)
 * and polls the sound events the engine's side queues (CSoundEventTask); the engine's side is
 * reached through the Unity stand-in's native methods. Both queues are bounded and guarded by
 * one mutex, since the polling thread is not the main thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define TOUCH_MAX 256
#define SOUND_MAX 256

typedef struct { int type, x, y, id; } touch_t;
typedef struct { int event, note; } sound_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static touch_t touches[TOUCH_MAX];
static int touch_count = 0;
static sound_t sounds[SOUND_MAX];
static int sound_head = 0, sound_count = 0;
static int current_note = 0;
static jobject asset_manager = NULL;

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqx5_CTouchMsgToNative_AddTouchData(
		JNIEnv *env, jclass cls, jint type, jint x, jint y, jint id) {
	pthread_mutex_lock(&lock);
	if (touch_count == TOUCH_MAX) { /* the oldest touch gives way */
		memmove(touches, touches + 1, sizeof(touch_t) * (TOUCH_MAX - 1));
		touch_count--;
	}
	touches[touch_count++] = (touch_t) {type, x, y, id};
	pthread_mutex_unlock(&lock);
}

/* Takes the next sound event, 0 when none; its note id is kept for GetSoundNoteId. */
JNIEXPORT jint JNICALL Java_com_tencent_tmgp_qqx5_CTouchMsgToNative_GetSoundEvent(JNIEnv *env, jclass cls) {
	int event = 0;
	pthread_mutex_lock(&lock);
	current_note = 0;
	if (sound_count > 0) {
		event = sounds[sound_head].event;
		current_note = sounds[sound_head].note;
		sound_head = (sound_head + 1) % SOUND_MAX;
		sound_count--;
	}
	pthread_mutex_unlock(&lock);
	return event;
}

JNIEXPORT jint JNICALL Java_com_tencent_tmgp_qqx5_CTouchMsgToNative_GetSoundNoteId(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int note = current_note;
	pthread_mutex_unlock(&lock);
	return note;
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqx5_NativeAssetLoader_InitAssetManager(
		JNIEnv *env, jclass cls, jobject mgr) {
	pthread_mutex_lock(&lock);
	if (asset_manager != NULL) {
		(*env)->DeleteGlobalRef(env, asset_manager);
	}
	asset_manager = mgr == NULL ? NULL : (*env)->NewGlobalRef(env, mgr);
	pthread_mutex_unlock(&lock);
}

/* The engine's side: queues a sound event; a full queue drops the event. */
JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayer_QueueSoundEvent(
		JNIEnv *env, jclass cls, jint event, jint note) {
	pthread_mutex_lock(&lock);
	if (sound_count < SOUND_MAX) {
		sounds[(sound_head + sound_count) % SOUND_MAX] = (sound_t) {event, note};
		sound_count++;
	}
	pthread_mutex_unlock(&lock);
}

/* The engine's side: takes every queued touch as "type,x,y,id;" records. */
JNIEXPORT jstring JNICALL Java_com_unity3d_player_UnityPlayer_TakeTouches(JNIEnv *env, jclass cls) {
	static char text[TOUCH_MAX * 48 + 1];
	size_t len = 0;
	pthread_mutex_lock(&lock);
	text[0] = '\0';
	for (int i = 0; i < touch_count; i++) {
		len += snprintf(text + len, sizeof(text) - len, "%d,%d,%d,%d;",
				touches[i].type, touches[i].x, touches[i].y, touches[i].id);
	}
	touch_count = 0;
	jstring result = (*env)->NewStringUTF(env, text);
	pthread_mutex_unlock(&lock);
	return result;
}

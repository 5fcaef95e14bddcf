/* Stand-in for the native media engine libqupai-media-jni.so (loaded by app/QupaiApplication).
 * Each exported function does the plainest thing that lets the Java side go on; grouped by class. */
#include <arpa/inet.h>
#include <fcntl.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* Native peers (jni.ANativeObject, jni.ANativeHandle) keep the address of their native object in
 * the long field _NativeHandle; ANativeObject.initCheck() is true while it is non-zero. Every
 * nativeInitialize of a peer must set it, every nativeDispose clear it. */
static void peer_set_handle(JNIEnv *env, jobject obj, void *ptr)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, "_NativeHandle", "J");
    (*env)->SetLongField(env, obj, fid, (jlong)(intptr_t)ptr);
    (*env)->DeleteLocalRef(env, cls);
}

static void *peer_get_handle(JNIEnv *env, jobject obj)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, "_NativeHandle", "J");
    jlong value = (*env)->GetLongField(env, obj, fid);
    (*env)->DeleteLocalRef(env, cls);
    return (void *)(intptr_t)value;
}

/* A peer with no state of its own still needs a non-zero handle. */
static void peer_attach(JNIEnv *env, jobject obj)
{
    peer_set_handle(env, obj, calloc(1, 16));
}

static void peer_detach(JNIEnv *env, jobject obj)
{
    free(peer_get_handle(env, obj));
    peer_set_handle(env, obj, NULL);
}

/* com.duanqu.qupai.jni.ApplicationGlue: called at application start (app/VideoSessionClientImpl).
 * The shader assets are read by the real engine only; nothing to keep here. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_jni_ApplicationGlue_nativeInitialize(JNIEnv *env, jclass clazz, jobject assets, jstring vs_path)
{
}

/* ---- Recorder: com.duanqu.qupai.recorder.RecorderTask and the writers that feed it ----------
 * What the writers give a started task goes out as an FLV stream: their configurations as
 * sequence headers, each packet, raw frame (VideoWriter, codec id 0: no FLV codec holds raw
 * frames) or PCM chunk (AudioWriter) a tag. A task with a file output writes the stream to that
 * file (setting the output creates it empty, starting writes it anew). A task whose output is a
 * URL (scheme://host[:port]/path, a live's push URL) pushes: when it starts it connects to
 * host:port (TCP, no RTMP handshake), sends the path on a line and then the stream, reporting
 * CONNECT_START (1) and CONNECT_ESTABLISHED (2), or ERROR_NETWORKUNREACHABLE (-101) /
 * ERROR_BROKENPIPE (-32). Each writer attached to a task counts; when the started task has EOS
 * from all of them, the muxer is done (the file or the push connection ends) and the task
 * reports CONNECTION_CLOSED (4, RecorderTaskManager) through notifyRecorderTaskStatus. */
typedef struct {
    jobject task;   /* global reference to the RecorderTask */
    int writers;
    int eos;
    int started;
    int closed;
    int stream;     /* the output is a push URL */
    char host[128];
    char port[8];
    char path[4096];    /* the push URL's path or the output file */
    int fd;         /* the push connection or the output file, -1 when none */
    pthread_mutex_t lock;   /* the writers write from their own threads */
    unsigned char audio_config[64];
    int audio_config_len;
    int sample_rate;
    int channels;
    int64_t samples;
    unsigned char video_config[256];
    int video_config_len;
} rec_task;

/* Reports a status to the task (RecorderTask.notifyRecorderTaskStatus, posted to its looper). */
static void rec_task_status(JNIEnv *env, rec_task *t, int status)
{
    jclass cls = (*env)->GetObjectClass(env, t->task);
    jmethodID mid = (*env)->GetMethodID(env, cls, "notifyRecorderTaskStatus", "(I)V");
    (*env)->CallVoidMethod(env, t->task, mid, status);
    (*env)->DeleteLocalRef(env, cls);
}

static void push_close(rec_task *t)
{
    pthread_mutex_lock(&t->lock);
    if (t->fd >= 0) {
        close(t->fd);
        t->fd = -1;
    }
    pthread_mutex_unlock(&t->lock);
}

static void rec_task_check_closed(JNIEnv *env, rec_task *t)
{
    if (t->started && !t->closed && t->writers > 0 && t->eos >= t->writers) {
        t->closed = 1;
        push_close(t);
        rec_task_status(env, t, 4);
    }
}

static int push_send(rec_task *t, const void *data, size_t len)
{
    const char *p = data;
    while (len > 0) {
        ssize_t n = t->stream ? send(t->fd, p, len, MSG_NOSIGNAL) : write(t->fd, p, len);
        if (n <= 0) {
            return -1;
        }
        p += n;
        len -= (size_t)n;
    }
    return 0;
}

/* One FLV tag: type (8 audio, 9 video), time in ms, a codec header and the data. Returns -1 when
 * the connection broke (it is then closed). Called with the lock held. */
static int push_tag(rec_task *t, int type, int64_t ms, const unsigned char *head, int head_len,
                    const unsigned char *data, int len)
{
    unsigned char h[11], prev[4];
    uint32_t size = (uint32_t)(head_len + len), ts = (uint32_t)(ms < 0 ? 0 : ms);
    if (t->fd < 0) {
        return 0;
    }
    h[0] = (unsigned char)type;
    h[1] = size >> 16; h[2] = size >> 8; h[3] = size;
    h[4] = ts >> 16; h[5] = ts >> 8; h[6] = ts; h[7] = ts >> 24;
    h[8] = h[9] = h[10] = 0;
    size += 11;
    prev[0] = size >> 24; prev[1] = size >> 16; prev[2] = size >> 8; prev[3] = size;
    if (push_send(t, h, 11) || push_send(t, head, head_len) || push_send(t, data, len) || push_send(t, prev, 4)) {
        close(t->fd);
        t->fd = -1;
        return -1;
    }
    return 0;
}

static const unsigned char AAC_CONFIG[2] = {0xAF, 0x00}, AAC_FRAME[2] = {0xAF, 0x01};
static const unsigned char AVC_CONFIG[5] = {0x17, 0x00, 0, 0, 0};

/* Connects to the push URL and sends the path, or opens the output file; then the FLV header and
 * the configurations so far. */
static int push_open(rec_task *t)
{
    static const unsigned char flv[13] = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
    struct addrinfo hints, *res = NULL;
    int fd = -1, ok = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (!t->stream) {
        fd = open(t->path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    } else if (getaddrinfo(t->host, t->port, &hints, &res) == 0) {
        fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    pthread_mutex_lock(&t->lock);
    t->fd = fd;
    if (fd >= 0 && (!t->stream || (push_send(t, t->path, strlen(t->path)) == 0 && push_send(t, "\n", 1) == 0))
            && push_send(t, flv, sizeof flv) == 0
            && (t->audio_config_len == 0 || push_tag(t, 8, 0, AAC_CONFIG, 2, t->audio_config, t->audio_config_len) == 0)
            && (t->video_config_len == 0 || push_tag(t, 9, 0, AVC_CONFIG, 5, t->video_config, t->video_config_len) == 0)) {
        ok = 0;
    } else if (t->fd >= 0) {
        close(t->fd);
        t->fd = -1;
    }
    pthread_mutex_unlock(&t->lock);
    return ok;
}

/* A writer's packet (or configuration) onto the output; a broken push connection is reported once. */
static void push_write(JNIEnv *env, rec_task *t, int type, int64_t ms, const unsigned char *head, int head_len,
                       const unsigned char *data, int len)
{
    int broken;
    pthread_mutex_lock(&t->lock);
    broken = push_tag(t, type, ms, head, head_len, data, len);
    pthread_mutex_unlock(&t->lock);
    if (broken && t->stream) {
        rec_task_status(env, t, -32);
    }
}

/* len bytes from offset of a ByteBuffer, direct or backed by an array, onto the output. */
static void push_write_buffer(JNIEnv *env, rec_task *t, int type, int64_t ms, const unsigned char *head, int head_len,
                              jobject buffer, int offset, int len)
{
    unsigned char *p = (*env)->GetDirectBufferAddress(env, buffer);
    jbyteArray array = NULL;
    if (p == NULL) {
        jclass cls = (*env)->GetObjectClass(env, buffer);
        array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, cls, "array", "()[B"));
        offset += (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
        (*env)->DeleteLocalRef(env, cls);
        p = array != NULL ? (unsigned char *)(*env)->GetByteArrayElements(env, array, NULL) : NULL;
    }
    if (p != NULL && len > 0) {
        push_write(env, t, type, ms, head, head_len, p + offset, len);
    }
    if (array != NULL) {
        if (p != NULL) {
            (*env)->ReleaseByteArrayElements(env, array, (jbyte *)p, JNI_ABORT);
        }
        (*env)->DeleteLocalRef(env, array);
    }
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeInitialize(JNIEnv *env, jobject thiz)
{
    rec_task *t = calloc(1, sizeof(rec_task));
    t->task = (*env)->NewGlobalRef(env, thiz);
    t->fd = -1;
    pthread_mutex_init(&t->lock, NULL);
    peer_set_handle(env, thiz, t);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeSetThreshhold(JNIEnv *env, jobject thiz, jint bg_kbps, jint min_kbps, jint max_kbps)
{
}

JNIEXPORT jboolean JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeSetOutPut(JNIEnv *env, jobject thiz, jstring url, jstring format)
{
    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    const char *host = strstr(path, "://");
    if (host != NULL) {
        rec_task *t = peer_get_handle(env, thiz);
        const char *slash = strchr(host + 3, '/');
        const char *colon = strchr(host + 3, ':');
        size_t host_len = (size_t)((colon != NULL && (slash == NULL || colon < slash) ? colon : slash != NULL ? slash : host + strlen(host)) - host - 3);
        if (host_len == 0 || host_len >= sizeof t->host) {
            (*env)->ReleaseStringUTFChars(env, url, path);
            return JNI_FALSE;
        }
        memcpy(t->host, host + 3, host_len);
        t->host[host_len] = 0;
        if (colon != NULL && (slash == NULL || colon < slash)) {
            snprintf(t->port, sizeof t->port, "%d", atoi(colon + 1));
        } else {
            strcpy(t->port, "1935");
        }
        snprintf(t->path, sizeof t->path, "%s", slash != NULL ? slash : "/");
        t->stream = 1;
        (*env)->ReleaseStringUTFChars(env, url, path);
        return JNI_TRUE;
    }
    FILE *f = fopen(path, "wb");
    rec_task *t = peer_get_handle(env, thiz);
    snprintf(t->path, sizeof t->path, "%s", path);
    (*env)->ReleaseStringUTFChars(env, url, path);
    if (f == NULL) {
        return JNI_FALSE;
    }
    fclose(f);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeSetMetaData(JNIEnv *env, jobject thiz, jstring key, jstring value)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeStart(JNIEnv *env, jobject thiz, jstring ip_address)
{
    rec_task *t = peer_get_handle(env, thiz);
    t->started = 1;
    if (t->stream) {
        rec_task_status(env, t, 1);
        rec_task_status(env, t, push_open(t) == 0 ? 2 : -101);
    } else if (t->path[0] != 0) {
        push_open(t);
    }
    rec_task_check_closed(env, t);
}

/* Stopping a task ends its file or connection; a new start writes or connects again. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeJoin(JNIEnv *env, jobject thiz)
{
    push_close(peer_get_handle(env, thiz));
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeDispose(JNIEnv *env, jobject thiz)
{
    rec_task *t = peer_get_handle(env, thiz);
    if (t != NULL) {
        push_close(t);
        pthread_mutex_destroy(&t->lock);
        (*env)->DeleteGlobalRef(env, t->task);
        free(t);
    }
    peer_set_handle(env, thiz, NULL);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_RecorderTask_nativeGetStatisticData(JNIEnv *env, jobject thiz)
{
}

/* A writer's handle is the task it writes into. */
static void rec_writer_attach(JNIEnv *env, jobject writer, jobject task)
{
    rec_task *t = peer_get_handle(env, task);
    t->writers++;
    peer_set_handle(env, writer, t);
}

static void rec_writer_eos(JNIEnv *env, jobject writer)
{
    rec_task *t = peer_get_handle(env, writer);
    t->eos++;
    rec_task_check_closed(env, t);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioWriter_nativeInitialize(JNIEnv *env, jobject thiz, jobject task)
{
    rec_writer_attach(env, thiz, task);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioWriter_miniNativeInitialize(JNIEnv *env, jobject thiz, jobject task)
{
    rec_writer_attach(env, thiz, task);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioWriter_nativeConfigure(JNIEnv *env, jobject thiz, jint smpl_rate, jint ch_cnt)
{
    rec_task *t = peer_get_handle(env, thiz);
    t->sample_rate = smpl_rate;
    t->channels = ch_cnt;
}

/* As AudioCapture calls it: 16-bit PCM, the first limit bytes of the buffer, and the start of the
 * recording relative to the task's start (us); the chunk's time follows from the samples before it. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioWriter_nativeWrite(JNIEnv *env, jobject thiz, jobject data, jint limit, jlong start_us)
{
    rec_task *t = peer_get_handle(env, thiz);
    int rate = t->sample_rate > 0 ? t->sample_rate : 44100, channels = t->channels > 1 ? 2 : 1;
    /* linear PCM, little endian (3), 44 kHz (3), 16-bit, mono or stereo */
    unsigned char head[1] = {(unsigned char)(0x3E | (channels - 1))};
    push_write_buffer(env, t, 8, start_us / 1000 + t->samples * 1000 / rate, head, 1, data, 0, limit);
    t->samples += limit / (2 * channels);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioWriter_nativeWriteEOS(JNIEnv *env, jobject thiz)
{
    rec_writer_eos(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioPacketWriter_nativeInitialize(JNIEnv *env, jobject thiz, jobject task)
{
    rec_writer_attach(env, thiz, task);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioPacketWriter_nativeConfigure(JNIEnv *env, jobject thiz, jint sample_rate, jint channel_count, jbyteArray private_data)
{
    rec_task *t = peer_get_handle(env, thiz);
    jsize len = private_data != NULL ? (*env)->GetArrayLength(env, private_data) : 0;
    if (len > (jsize)sizeof t->audio_config) {
        len = sizeof t->audio_config;
    }
    pthread_mutex_lock(&t->lock);
    t->sample_rate = sample_rate;
    t->audio_config_len = len;
    if (len > 0) {
        (*env)->GetByteArrayRegion(env, private_data, 0, len, (jbyte *)t->audio_config);
    }
    pthread_mutex_unlock(&t->lock);
    if (len > 0) {
        push_write(env, t, 8, 0, AAC_CONFIG, 2, t->audio_config, len);
    }
}

/* As AudioMediaCodecRecorder calls it: the buffer, the start of the recording relative to the
 * task's start (us), the packet's size and offset, and its samples; the packet's time follows
 * from the samples written before it. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioPacketWriter_nativeWrite(JNIEnv *env, jobject thiz, jobject chunk, jlong start_us, jint size, jint offset, jint nsamples)
{
    rec_task *t = peer_get_handle(env, thiz);
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, chunk);
    int rate = t->sample_rate > 0 ? t->sample_rate : 44100;
    if (data != NULL && size > 0) {
        push_write(env, t, 8, start_us / 1000 + t->samples * 1000 / rate, AAC_FRAME, 2, data + offset, size);
    }
    t->samples += nsamples;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_AudioPacketWriter_nativeWriteEOS(JNIEnv *env, jobject thiz)
{
    rec_writer_eos(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_PacketWriter_nativeInitialize(JNIEnv *env, jobject thiz, jobject task)
{
    rec_writer_attach(env, thiz, task);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_PacketWriter_nativeConfigure(JNIEnv *env, jobject thiz, jint width, jint height, jbyteArray config_data)
{
    rec_task *t = peer_get_handle(env, thiz);
    unsigned char config[sizeof t->video_config];
    jsize len = config_data != NULL ? (*env)->GetArrayLength(env, config_data) : 0;
    if (len > (jsize)sizeof config) {
        len = sizeof config;
    }
    if (len > 0) {
        (*env)->GetByteArrayRegion(env, config_data, 0, len, (jbyte *)config);
    }
    /* MediaCodecRecorder configures before every frame: a configuration goes out when it changes */
    pthread_mutex_lock(&t->lock);
    if (len == 0 || (len == t->video_config_len && memcmp(config, t->video_config, len) == 0)) {
        len = 0;
    } else {
        memcpy(t->video_config, config, len);
        t->video_config_len = len;
    }
    pthread_mutex_unlock(&t->lock);
    if (len > 0) {
        push_write(env, t, 9, 0, AVC_CONFIG, 5, config, len);
    }
}

/* A video packet (Annex B) at timestamp us; a key frame holds an IDR slice (NAL type 5). */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_PacketWriter_nativeWrite(JNIEnv *env, jobject thiz, jobject data, jint size, jint offset, jlong timestamp, jboolean last)
{
    const unsigned char *p = (*env)->GetDirectBufferAddress(env, data);
    unsigned char head[5] = {0x27, 0x01, 0, 0, 0};
    jint i;
    if (p == NULL || size <= 0) {
        return;
    }
    p += offset;
    for (i = 0; i + 3 < size; i++) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1 && (p[i + 3] & 0x1F) == 5) {
            head[0] = 0x17;
            break;
        }
    }
    push_write(env, peer_get_handle(env, thiz), 9, timestamp / 1000, head, 5, p, size);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_PacketWriter_nativeWriteEOS(JNIEnv *env, jobject thiz)
{
    rec_writer_eos(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_VideoWriter_nativeInitialize(JNIEnv *env, jobject thiz, jobject task)
{
    rec_writer_attach(env, thiz, task);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_VideoWriter_nativeConfigure(JNIEnv *env, jobject thiz, jint h_stride, jint v_stride,
        jint crop_x, jint crop_y, jint crop_width, jint crop_height,
        jint format, jint color_primaries, jint color_space, jint color_range)
{
}

/* A raw camera frame (the whole buffer up to its limit) at timestamp us. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_VideoWriter_nativeWrite(JNIEnv *env, jobject thiz, jobject data, jlong timestamp)
{
    static const unsigned char head[1] = {0x10};
    jclass cls = (*env)->GetObjectClass(env, data);
    jint limit = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, cls, "limit", "()I"));
    (*env)->DeleteLocalRef(env, cls);
    push_write_buffer(env, peer_get_handle(env, thiz), 9, timestamp / 1000, head, 1, data, 0, limit);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_recorder_VideoWriter_nativeWriteEOS(JNIEnv *env, jobject thiz)
{
    rec_writer_eos(env, thiz);
}

/* ---- Live stream copy and playback: media.CopyStream, media.android.XAMediaPlayer ----------
 * No stream is read: the copy moves no packets and the player shows nothing. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_attach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeSetDataURL(JNIEnv *env, jobject thiz, jstring url)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeStart(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeStop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jlong JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeGetFlowSize(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_duanqu_qupai_media_CopyStream_nativeGetPacketCount(JNIEnv *env, jobject thiz)
{
    return 0;
}

/* The player's state is whether it plays. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_attach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeSetSurface(JNIEnv *env, jobject thiz, jobject surface)
{
}

JNIEXPORT jint JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativePrepare(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeSetStream(JNIEnv *env, jobject thiz, jobject stream)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeStart(JNIEnv *env, jobject thiz)
{
    *(int *)peer_get_handle(env, thiz) = 1;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativePause(JNIEnv *env, jobject thiz)
{
    *(int *)peer_get_handle(env, thiz) = 0;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    *(int *)peer_get_handle(env, thiz) = 0;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeRelease(JNIEnv *env, jobject thiz)
{
    *(int *)peer_get_handle(env, thiz) = 0;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

JNIEXPORT jboolean JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativePlaying(JNIEnv *env, jobject thiz)
{
    return *(int *)peer_get_handle(env, thiz) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeSetMute(JNIEnv *env, jobject thiz, jboolean mute)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_media_android_XAMediaPlayer_nativeSetVolumeLevel(JNIEnv *env, jobject thiz, jint level)
{
}

/* ---- Editor sound: orch.android.AudioRenderer plays nothing. ------------------------------ */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_attach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeSetSource(JNIEnv *env, jobject thiz, jstring url)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeSetContent(JNIEnv *env, jobject thiz, jstring url)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeSetState(JNIEnv *env, jobject thiz, jint state)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeSetTime(JNIEnv *env, jobject thiz, jfloat time)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeSetWeight(JNIEnv *env, jobject thiz, jfloat value)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_orch_android_AudioRenderer_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

/* ---- Face detection: face.faceplusplus.ImageFaceDetectTask, vision.VideoFaceTrackTask ------
 * No face is ever found: a photo gives an empty FaceSet, a video track ends at once with no
 * result (onCompletion writes the empty result and reports completion). */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_face_faceplusplus_ImageFaceDetectTask_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_attach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_face_faceplusplus_ImageFaceDetectTask_nativeDetect(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h)
{
}

JNIEXPORT jobject JNICALL
Java_com_duanqu_qupai_face_faceplusplus_ImageFaceDetectTask_nativeGetFaceSet(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->FindClass(env, "com/duanqu/qupai/face/FaceSet");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    return (*env)->NewObject(env, cls, ctor);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_face_faceplusplus_ImageFaceDetectTask_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_face_faceplusplus_ImageFaceDetectTask_nativeSetOutputURL(JNIEnv *env, jobject thiz, jstring url)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT jboolean JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeInitialize(JNIEnv *env, jobject thiz, jbyteArray model_data, jint max_face_count)
{
    peer_attach(env, thiz);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeSetSource(JNIEnv *env, jobject thiz, jstring src)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeStart(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onCompletion", "(Z)V");
    (*env)->CallVoidMethod(env, thiz, mid, JNI_FALSE);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeStop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeCancel(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jlong JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeReadResult(JNIEnv *env, jobject thiz, jobject buffer)
{
    return -1;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_vision_VideoFaceTrackTask_nativeConfigure(JNIEnv *env, jobject thiz, jint rotate, jboolean mirror)
{
}

/* ---- gl.GLES20Util: no GL context here, the bitmap is left as it is. --------------------- */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_gl_GLES20Util_nativeReadPixels(JNIEnv *env, jclass clazz, jint x, jint y, jint format, jint type, jobject bitmap)
{
}

/* ---- trim.ImportTask: the transcode writes the source to the output unchanged (no filters, no
 * encoder) and reports status 0 through notifyCompletion, or 1 when a file can't be read or
 * written. -------------------------------------------------------------------------------------- */
typedef struct {
    char *source;
    char *output;
} import_task;

static char *import_dup(JNIEnv *env, jstring s)
{
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_trim_ImportTask_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_set_handle(env, thiz, calloc(1, sizeof(import_task)));
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_trim_ImportTask_nativeConfigure(JNIEnv *env, jobject thiz, jstring source, jstring output,
        jint width, jint height, jint angle, jstring encoder, jstring video_filter)
{
    import_task *t = peer_get_handle(env, thiz);
    if (t == NULL) return;
    free(t->source);
    free(t->output);
    t->source = import_dup(env, source);
    t->output = import_dup(env, output);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_trim_ImportTask_nativeStart(JNIEnv *env, jobject thiz)
{
    import_task *t = peer_get_handle(env, thiz);
    int status = 1;
    if (t != NULL && t->source != NULL && t->output != NULL) {
        FILE *in = fopen(t->source, "rb");
        FILE *out = in != NULL ? fopen(t->output, "wb") : NULL;
        if (in != NULL && out != NULL) {
            char buf[8192];
            size_t n;
            status = 0;
            while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
                if (fwrite(buf, 1, n, out) != n) { status = 1; break; }
            }
        }
        if (in != NULL) fclose(in);
        if (out != NULL) fclose(out);
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "notifyCompletion", "(I)V");
    (*env)->CallVoidMethod(env, thiz, mid, status);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_trim_ImportTask_nativeStop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_trim_ImportTask_nativeDispose(JNIEnv *env, jobject thiz)
{
    import_task *t = peer_get_handle(env, thiz);
    if (t != NULL) {
        free(t->source);
        free(t->output);
        free(t);
    }
    peer_set_handle(env, thiz, NULL);
}

/* ---- Stage and render/export: stage.android.StageHost, Stage, ComplexStageOutput,
 * frontend.android.RenderTask ------------------------------------------------------------------
 * No frame is drawn. A scene's length and size are read from its JSON ("duration" counted in
 * "timeScale" units per second, "width", "height"). */
static double scene_json_number(const char *json, const char *key)
{
    char pattern[64];
    const char *p;
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    p = json != NULL ? strstr(json, pattern) : NULL;
    if (p == NULL) return 0;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    return atof(p);
}

typedef struct {
    double duration;   /* seconds */
    int width;
    int height;
} stage_scene;

static void stage_scene_read(JNIEnv *env, stage_scene *s, jstring content)
{
    const char *json;
    double scale;
    if (content == NULL) return;
    json = (*env)->GetStringUTFChars(env, content, NULL);
    scale = scene_json_number(json, "timeScale");
    s->duration = scale > 0 ? scene_json_number(json, "duration") / scale : 0;
    s->width = (int)scene_json_number(json, "width");
    s->height = (int)scene_json_number(json, "height");
    (*env)->ReleaseStringUTFChars(env, content, json);
}

/* StageHost: initialized on its own thread; the Java constructor waits for the handle. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_StageHost_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_StageHost_nativeInitialize(JNIEnv *env, jobject thiz)
{
    peer_attach(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_StageHost_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

/* Stage (the editor's preview): a time set is laid out one frame (1/30 s) later on a thread of
 * its own, which reports it through notifyLayoutReady (posted to the stage's thread). */
typedef struct {
    JavaVM *vm;
    jobject stage;  /* global reference */
    jfloat time;
} stage_layout;

static void *stage_layout_run(void *arg)
{
    stage_layout *l = arg;
    JNIEnv *env;
    struct timespec frame = { 0, 33333333 };
    nanosleep(&frame, NULL);
    if ((*l->vm)->AttachCurrentThread(l->vm, (void **)&env, NULL) == JNI_OK) {
        jclass cls = (*env)->GetObjectClass(env, l->stage);
        jmethodID mid = (*env)->GetMethodID(env, cls, "notifyLayoutReady", "(F)V");
        (*env)->CallVoidMethod(env, l->stage, mid, l->time);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteGlobalRef(env, l->stage);
        (*l->vm)->DetachCurrentThread(l->vm);
    }
    free(l);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeInitialize(JNIEnv *env, jobject thiz, jobject host)
{
    peer_set_handle(env, thiz, calloc(1, sizeof(stage_scene)));
}

JNIEXPORT jfloat JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeGetDuration(JNIEnv *env, jobject thiz)
{
    return (jfloat)((stage_scene *)peer_get_handle(env, thiz))->duration;
}

JNIEXPORT jint JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeGetSceneWidth(JNIEnv *env, jobject thiz)
{
    return ((stage_scene *)peer_get_handle(env, thiz))->width;
}

JNIEXPORT jint JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeGetSceneHeight(JNIEnv *env, jobject thiz)
{
    return ((stage_scene *)peer_get_handle(env, thiz))->height;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeSetSource(JNIEnv *env, jobject thiz, jstring path)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeSetContent(JNIEnv *env, jobject thiz, jstring json, jstring base_url)
{
    stage_scene *s = peer_get_handle(env, thiz);
    memset(s, 0, sizeof *s);
    stage_scene_read(env, s, json);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeSetTime(JNIEnv *env, jobject thiz, jfloat time)
{
    pthread_t thread;
    stage_layout *l = calloc(1, sizeof(stage_layout));
    (*env)->GetJavaVM(env, &l->vm);
    l->stage = (*env)->NewGlobalRef(env, thiz);
    l->time = time;
    if (pthread_create(&thread, NULL, stage_layout_run, l) == 0) {
        pthread_detach(thread);
    } else {
        (*env)->DeleteGlobalRef(env, l->stage);
        free(l);
    }
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeRealize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeUnrealize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_Stage_nativeDispose(JNIEnv *env, jobject thiz)
{
    peer_detach(env, thiz);
}

/* ComplexStageOutput: windows are counted; a window's token is its number. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_ComplexStageOutput_nativeInitialize(JNIEnv *env, jobject thiz, jobject stage)
{
    peer_attach(env, thiz);
}

JNIEXPORT jlong JNICALL
Java_com_duanqu_qupai_stage_android_ComplexStageOutput_nativeAddWindow(JNIEnv *env, jobject thiz, jobject surface,
        jint x, jint y, jint w, jint h)
{
    jlong *count = peer_get_handle(env, thiz);
    return ++*count;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_stage_android_ComplexStageOutput_nativeRemoveWindow(JNIEnv *env, jobject thiz, jlong token)
{
}

/* RenderTask: start writes the output and sends to the task's _Handler, on the thread that made
 * the task, a progress message per whole second of the scene (arg1, seconds), one each
 * RENDER_MS_PER_SECOND, then the completion message; stop takes back what is not yet delivered.
 * Pictures (one file per frame when the URL is a "%d" pattern: the scene's duration over its time
 * step frames; or a URL ending in .png/.jpg/.jpeg) are drawn as a solid grey PNG of the scene's
 * size; a movie is the bytes of the scene's video clips (its VideoView actors' "src") in order.
 * A photo scene (ImageView actors, no VideoView) is a movie of its pictures' bytes: rendering its
 * pictures also writes the project's movie, export.mp4 in the base URL's directory, which the
 * render result names as its export (editor/ProjectClient.getRenderOutputFilePath). */
#define RENDER_MS_PER_SECOND 100
typedef struct {
    stage_scene scene;
    int frames;
    char *output;
    char *content;  /* the scene's JSON */
    char *base_dir; /* the directory of the content's base URL (file://...), or NULL */
} render_task;

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static uint32_t crc32_update(uint32_t crc, const unsigned char *p, size_t n)
{
    int k;
    crc = ~crc;
    while (n-- > 0) {
        crc ^= *p++;
        for (k = 0; k < 8; k++) crc = crc & 1 ? (crc >> 1) ^ 0xEDB88320u : crc >> 1;
    }
    return ~crc;
}

static void png_chunk(FILE *f, const char *type, const unsigned char *data, uint32_t len)
{
    unsigned char b[4];
    put32(b, len);
    fwrite(b, 1, 4, f);
    fwrite(type, 1, 4, f);
    if (len > 0) fwrite(data, 1, len, f);
    put32(b, crc32_update(crc32_update(0, (const unsigned char *)type, 4), data, len));
    fwrite(b, 1, 4, f);
}

/* A solid grey w x h PNG: 8-bit greyscale rows (filter 0) in stored (uncompressed) deflate blocks. */
static void png_write(const char *path, int w, int h)
{
    size_t row = (size_t)w + 1, raw = row * (size_t)h, pos = 2, i, j, n;
    size_t size = 2 + raw + (raw + 65534) / 65535 * 5 + 4;
    unsigned char *z = malloc(size), ihdr[13] = {0};
    uint32_t a = 1, b = 0;
    FILE *f = z != NULL ? fopen(path, "wb") : NULL;
    if (f == NULL) {
        free(z);
        return;
    }
    z[0] = 0x78;
    z[1] = 0x01;
    for (i = 0; i < raw; i += n) {
        n = raw - i < 65535 ? raw - i : 65535;
        z[pos++] = i + n == raw;
        z[pos++] = (unsigned char)n; z[pos++] = (unsigned char)(n >> 8);
        z[pos++] = (unsigned char)~n; z[pos++] = (unsigned char)(~n >> 8);
        for (j = i; j < i + n; j++) {
            z[pos] = j % row == 0 ? 0 : 0x80;
            a = (a + z[pos++]) % 65521;
            b = (b + a) % 65521;
        }
    }
    put32(z + pos, b << 16 | a);
    put32(ihdr, (uint32_t)w);
    put32(ihdr + 4, (uint32_t)h);
    ihdr[8] = 8;    /* bit depth; colour type 0 (grey), no interlace */
    fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
    png_chunk(f, "IHDR", ihdr, 13);
    png_chunk(f, "IDAT", z, (uint32_t)size);
    png_chunk(f, "IEND", NULL, 0);
    fclose(f);
    free(z);
}

/* The movie: the "src" (a JSON string) of each actor of the kind (VideoView, or ImageView for a
 * photo scene) appended to the output in the scene's order. */
static void render_movie(const char *json, const char *kind, const char *output)
{
    FILE *out = fopen(output, "wb");
    const char *p = json;
    if (out == NULL) return;
    while (p != NULL && (p = strstr(p, kind)) != NULL && (p = strstr(p, "\"src\"")) != NULL) {
        char path[4096], buf[8192];
        size_t n = 0, r;
        FILE *in;
        p = strchr(p + 5, '"');
        if (p == NULL) break;
        for (p++; *p != 0 && *p != '"' && n + 1 < sizeof path; p++) {
            if (*p == '\\' && p[1] != 0) p++;
            path[n++] = *p;
        }
        path[n] = 0;
        in = fopen(path, "rb");
        if (in == NULL) continue;
        while ((r = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, r, out);
        fclose(in);
    }
    fclose(out);
}

static int render_is_picture(const char *url)
{
    const char *dot = strrchr(url, '.');
    return strchr(url, '%') != NULL || (dot != NULL
            && (strcasecmp(dot, ".png") == 0 || strcasecmp(dot, ".jpg") == 0 || strcasecmp(dot, ".jpeg") == 0));
}

static void render_task_post(JNIEnv *env, jobject thiz, int what, int arg1, jlong delay_ms)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "_Handler", "Landroid/os/Handler;");
    jobject handler = (*env)->GetObjectField(env, thiz, fid);
    jclass hcls = (*env)->GetObjectClass(env, handler);
    jmethodID obtain = (*env)->GetMethodID(env, hcls, "obtainMessage", "(III)Landroid/os/Message;");
    jobject msg = (*env)->CallObjectMethod(env, handler, obtain, what, arg1, 0);
    (*env)->CallBooleanMethod(env, handler,
            (*env)->GetMethodID(env, hcls, "sendMessageDelayed", "(Landroid/os/Message;J)Z"), msg, delay_ms);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, hcls);
    (*env)->DeleteLocalRef(env, handler);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeClassInitialize(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeInitialize(JNIEnv *env, jobject thiz, jobject stage_host)
{
    peer_set_handle(env, thiz, calloc(1, sizeof(render_task)));
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeDispose(JNIEnv *env, jobject thiz)
{
    render_task *t = peer_get_handle(env, thiz);
    if (t != NULL) {
        free(t->output);
        free(t->content);
        free(t->base_dir);
        free(t);
    }
    peer_set_handle(env, thiz, NULL);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeSetOutputURL(JNIEnv *env, jobject thiz, jstring url)
{
    render_task *t = peer_get_handle(env, thiz);
    const char *s;
    free(t->output);
    t->output = NULL;
    if (url == NULL) return;
    s = (*env)->GetStringUTFChars(env, url, NULL);
    t->output = strdup(s);
    (*env)->ReleaseStringUTFChars(env, url, s);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeSetVideoPixelFormat(JNIEnv *env, jobject thiz, jstring format)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeConfigureVideo(JNIEnv *env, jobject thiz, jstring key, jstring value)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeSetFileFormat(JNIEnv *env, jobject thiz, jstring format)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeConfigureMuxer(JNIEnv *env, jobject thiz, jstring key, jstring value)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeSetSource(JNIEnv *env, jobject thiz, jstring video_url, jstring audio_url)
{
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeSetContent(JNIEnv *env, jobject thiz, jstring video_content,
        jstring audio_content, jstring base_url)
{
    render_task *t = peer_get_handle(env, thiz);
    const char *json;
    double step;
    memset(&t->scene, 0, sizeof t->scene);
    t->frames = 1;
    free(t->content);
    t->content = NULL;
    free(t->base_dir);
    t->base_dir = NULL;
    if (base_url != NULL) {
        const char *u = (*env)->GetStringUTFChars(env, base_url, NULL);
        if (strncmp(u, "file://", 7) == 0) {
            char *d = t->base_dir = malloc(strlen(u));
            const char *q;
            for (q = u + 7; *q != 0; q++) {  /* %XX escapes (Uri.fromFile) decoded */
                unsigned int c;
                if (*q == '%' && sscanf(q + 1, "%2x", &c) == 1) {
                    *d++ = (char)c;
                    q += 2;
                } else {
                    *d++ = *q;
                }
            }
            *d = 0;
        }
        (*env)->ReleaseStringUTFChars(env, base_url, u);
    }
    if (video_content == NULL) return;
    stage_scene_read(env, &t->scene, video_content);
    json = (*env)->GetStringUTFChars(env, video_content, NULL);
    t->content = strdup(json);
    step = scene_json_number(json, "timeStep");
    if (step > 0) {
        t->frames = (int)((scene_json_number(json, "duration") + step - 1) / step);
    }
    (*env)->ReleaseStringUTFChars(env, video_content, json);
}

JNIEXPORT jfloat JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeGetDuration(JNIEnv *env, jobject thiz)
{
    return (jfloat)((render_task *)peer_get_handle(env, thiz))->scene.duration;
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeStart(JNIEnv *env, jobject thiz)
{
    render_task *t = peer_get_handle(env, thiz);
    int i, n = 1;
    const char *content = t->content != NULL ? t->content : "";
    int photo = strstr(content, "\"VideoView\"") == NULL && strstr(content, "\"ImageView\"") != NULL;
    const char *kind = photo ? "\"ImageView\"" : "\"VideoView\"";
    if (t->output != NULL && render_is_picture(t->output)) {
        if (strchr(t->output, '%') != NULL) n = t->frames > 0 ? t->frames : 1;
        for (i = 1; i <= n; i++) {
            char path[4096];
            snprintf(path, sizeof path, t->output, i);
            png_write(path, t->scene.width > 0 ? t->scene.width : 64, t->scene.height > 0 ? t->scene.height : 64);
        }
        if (photo && t->base_dir != NULL) {
            char path[4096];
            snprintf(path, sizeof path, "%s/export.mp4", t->base_dir);
            render_movie(content, kind, path);
        }
    } else if (t->output != NULL) {
        render_movie(content, kind, t->output);
    }
    n = t->scene.duration > 0 ? (int)t->scene.duration : -1;
    for (i = 0; i <= n; i++) {
        render_task_post(env, thiz, 1, i, (jlong)i * RENDER_MS_PER_SECOND);
    }
    render_task_post(env, thiz, 2, 0, (jlong)(n + 1) * RENDER_MS_PER_SECOND);
}

JNIEXPORT void JNICALL
Java_com_duanqu_qupai_frontend_android_RenderTask_nativeStop(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "_Handler", "Landroid/os/Handler;");
    jobject handler = (*env)->GetObjectField(env, thiz, fid);
    jclass hcls = (*env)->GetObjectClass(env, handler);
    (*env)->CallVoidMethod(env, handler,
            (*env)->GetMethodID(env, hcls, "removeCallbacksAndMessages", "(Ljava/lang/Object;)V"), NULL);
    (*env)->DeleteLocalRef(env, hcls);
    (*env)->DeleteLocalRef(env, handler);
    (*env)->DeleteLocalRef(env, cls);
}

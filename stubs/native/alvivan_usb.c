/*
 * A stand-in for the native USB/AAudio driver library alvivan_usb. It keeps state from the
 * calls and answers computed from that state; it makes no sound and does no device I/O (the
 * file descriptor and descriptors passed to open are only recorded, and audio files are only
 * opened to read their size and WAVE header).
 *
 * String calls answer "" for success or "code: message" for an error, with the codes
 * not_open, no_track, file, bad_arg and not_playing. All state sits behind one mutex.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <fcntl.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define VOL_MIN (-100.0)
#define VOL_MAX 0.0
#define VOL_STEP 0.5
#define MAX_BANDS 32
#define EV_CAP (1 << 20)
#define COUNT(a) ((int)(sizeof(a) / sizeof((a)[0])))
#define USB_FN(ret, name) JNIEXPORT ret JNICALL Java_app_alvivan_usb_UsbNative_##name
#define AA_FN(ret, name) JNIEXPORT ret JNICALL Java_app_alvivan_usb_AAudioNative_##name

/* ---- growable text buffer and JSON writers ---- */

typedef struct { char *p; size_t n, cap; int oom; } Buf;

static void bput(Buf *b, const char *s, size_t len) {
    if (b->oom) return;
    if (b->n + len + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->n + len + 1) cap *= 2;
        char *p = realloc(b->p, cap);
        if (!p) { b->oom = 1; return; }
        b->p = p; b->cap = cap;
    }
    memcpy(b->p + b->n, s, len);
    b->n += len;
    b->p[b->n] = 0;
}

static void bstr(Buf *b, const char *s) { bput(b, s, strlen(s)); }

__attribute__((format(printf, 2, 3)))
static void bfmt(Buf *b, const char *fmt, ...) {
    char tmp[256];
    va_list ap;
    va_start(ap, fmt);
    int k = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    if (k > 0) bput(b, tmp, (size_t)k < sizeof tmp ? (size_t)k : sizeof tmp - 1);
}

/* Replaces the buffer with "code: message<tail>"; tail is usually a path. */
static void berr(Buf *b, const char *code, const char *msg, const char *tail) {
    b->n = 0;
    bstr(b, code); bstr(b, ": "); bstr(b, msg);
    if (tail) bstr(b, tail);
}

/* A JSON string literal (quotes, backslashes and control characters escaped), null for NULL. */
static void bjs(Buf *b, const char *s) {
    if (!s) { bstr(b, "null"); return; }
    bput(b, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        switch (c) {
        case '"': bstr(b, "\\\""); break;
        case '\\': bstr(b, "\\\\"); break;
        case '\n': bstr(b, "\\n"); break;
        case '\r': bstr(b, "\\r"); break;
        case '\t': bstr(b, "\\t"); break;
        default:
            if (c < 0x20 || c == 0x7f) bfmt(b, "\\u%04x", c);
            else bput(b, s, 1);
        }
    }
    bput(b, "\"", 1);
}

/* A double that always has a decimal point (-40.0, 0.25), rounded to 3 places and written
 * without printf's locale-dependent %f. */
static void bnum(Buf *b, double v) {
    if (!isfinite(v) || fabs(v) > 1e12) { bstr(b, "null"); return; }
    long long m = llround(v * 1000.0);
    int f, digits = 3;
    if (m < 0) { bput(b, "-", 1); m = -m; }
    bfmt(b, "%lld.", m / 1000);
    f = (int)(m % 1000);
    if (f == 0) { bput(b, "0", 1); return; }
    while (f % 10 == 0) { f /= 10; digits--; }
    bfmt(b, "%0*d", digits, f);
}

/* Object keys; the comma is left out right after '{' or '['. */
static void jk(Buf *b, const char *k) {
    if (b->n && b->p[b->n - 1] != '{' && b->p[b->n - 1] != '[') bput(b, ",", 1);
    bjs(b, k);
    bput(b, ":", 1);
}
static void jks(Buf *b, const char *k, const char *v) { jk(b, k); bjs(b, v); }
static void jki(Buf *b, const char *k, long long v) { jk(b, k); bfmt(b, "%lld", v); }
static void jkd(Buf *b, const char *k, double v) { jk(b, k); bnum(b, v); }
static void jkb(Buf *b, const char *k, int v) { jk(b, k); bstr(b, v ? "true" : "false"); }

/* ---- Java strings as real UTF-8 (not JNI's modified UTF-8), both ways ---- */

/* A malloc'd copy; null gives "". U+0000 and lone surrogates become U+FFFD, so a path is
 * never cut short at an embedded NUL. NULL only when out of memory. */
static char *jutf8(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    if (!u) return NULL;
    char *o = malloc((size_t)n * 3 + 1), *w = o;
    for (jsize i = 0; o && i < n; i++) {
        unsigned cp = u[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            cp = 0x10000 + ((cp - 0xD800) << 10) + (u[++i] - 0xDC00u);
        else if (cp == 0 || (cp >= 0xD800 && cp < 0xE000))
            cp = 0xFFFD;
        if (cp < 0x80) { *w++ = (char)cp; continue; }
        int extra = cp < 0x800 ? 1 : cp < 0x10000 ? 2 : 3;
        *w++ = (char)(((0xFFu << (7 - extra)) & 0xFF) | (cp >> (6 * extra)));
        while (extra--) *w++ = (char)(0x80 | ((cp >> (6 * extra)) & 0x3F));
    }
    if (o) *w = 0;
    (*env)->ReleaseStringChars(env, s, u);
    return o;
}

/* A Java string from UTF-8; invalid bytes become U+FFFD. */
static jstring jnew(JNIEnv *env, const char *s, size_t n) {
    jchar *u = malloc((n + 1) * sizeof(jchar));
    size_t k = 0, i = 0;
    if (!u) return NULL;
    while (i < n) {
        unsigned c = (unsigned char)s[i], cp = 0xFFFD;
        size_t len = c < 0x80 ? 1 : (c & 0xE0) == 0xC0 ? 2 : (c & 0xF0) == 0xE0 ? 3
                   : (c & 0xF8) == 0xF0 ? 4 : 0;
        int ok = len > 0 && i + len <= n;
        for (size_t j = 1; ok && j < len; j++) ok = ((unsigned char)s[i + j] & 0xC0) == 0x80;
        if (ok) {
            cp = len == 1 ? c : c & (0x7Fu >> len);
            for (size_t j = 1; j < len; j++) cp = cp << 6 | ((unsigned char)s[i + j] & 0x3F);
            if (cp > 0x10FFFF) cp = 0xFFFD;
        }
        i += ok ? len : 1;
        if (cp >= 0x10000) {
            u[k++] = (jchar)(0xD800 + ((cp - 0x10000) >> 10));
            cp = 0xDC00 + ((cp - 0x10000) & 0x3FF);
        }
        u[k++] = (jchar)cp;
    }
    jstring r = (*env)->NewString(env, u, (jsize)k);
    free(u);
    return r;
}

/* Turns a result buffer into a Java string and frees it. */
static jstring done(JNIEnv *env, Buf *b) {
    jstring r = NULL;
    if (b->oom) {
        jclass c = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (c) (*env)->ThrowNew(env, c, "alvivan_usb stand-in");
    } else {
        r = jnew(env, b->p ? b->p : "", b->n);
    }
    free(b->p);
    return r;
}

/* ---- the simulated DAC's fixed hardware ---- */

static const struct { int alt, pcm, bits, subslot, channels; } ALTS[] = {
    {1, 1, 16, 2, 2}, {2, 1, 24, 3, 2}, {3, 1, 32, 4, 2}, {4, 0, 32, 4, 2},
};
static const int CLOCK1[] = {48000, 44100, 96000, 88200, 192000, 176400};
static const int CLOCK2[] = {44100, 48000, 384000, 352800};
static const struct { int id; const int *rates; int n; } CLOCKS[] = {
    {1, CLOCK1, COUNT(CLOCK1)}, {2, CLOCK2, COUNT(CLOCK2)},
};

/* ---- state ---- */

enum { ST_CLOSED, ST_IDLE, ST_PLAYING, ST_PAUSED, ST_STOPPED, ST_COMPLETED };
static const char *const ST_NAME[] = {"closed", "idle", "playing", "paused", "stopped", "completed"};

/* A track; path is NULL when there is none. */
typedef struct { char *path; long long durMs; int rate, bits, channels, wav; } Track;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static struct {
    int open, fd, descLen, state;
    double volDb;
    Track cur, next;
    const char *source;            /* "track", "sine", "file", or NULL with nothing loaded */
    double posMs, rgDb, rgNextDb;
    long long lastNs, reportedMs;
    Buf ev;                        /* queued event objects, comma separated */
    long long stallStart, stallEnd, stallMs;
    int stallPending, underruns;
    int eqOn, nBands;
    double preamp, q, freqs[MAX_BANDS], gains[MAX_BANDS];
    char dsd[8];
    double fadeDb, toneAmpDb;
    int fadeMs, longFb, queueMs, packetsPerUrb, urbCount;
} S = {.fd = -1, .state = ST_CLOSED, .volDb = -40.0, .q = 1.41, .dsd = "native",
       .queueMs = 256, .reportedMs = -1};

static struct {                    /* AAudioNative's player, independent of the USB device */
    Track t;
    int state, mode, underruns;
    double posMs;
    long long lastNs;
} A = {.state = ST_IDLE};

static void lock(void) { pthread_mutex_lock(&mu); }
static void unlock(void) { pthread_mutex_unlock(&mu); }
static double clampd(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }
static void track_free(Track *t) { free(t->path); memset(t, 0, sizeof *t); }

static long long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Events: ev_new starts {"type":..., push closes the object and queues it (events beyond the
 * cap are dropped). */
static Buf ev_new(const char *type) {
    Buf e = {0};
    bstr(&e, "{"); jks(&e, "type", type);
    return e;
}

static void push(Buf *e) {
    bstr(e, "}");
    if (!e->oom && S.ev.n + e->n < EV_CAP) {
        if (S.ev.n) bput(&S.ev, ",", 1);
        bput(&S.ev, e->p, e->n);
    }
    free(e->p);
}

static void set_state(int st) {
    Buf e = ev_new("state");
    S.state = st;
    jks(&e, "state", ST_NAME[st]);
    push(&e);
}

/* open and close start a new session: no track, no events, no stall. */
static void session_reset(int open, int st) {
    track_free(&S.cur);
    track_free(&S.next);
    S.open = open; S.state = st; S.source = NULL;
    S.posMs = 0; S.reportedMs = -1; S.ev.n = 0;
    S.stallStart = S.stallEnd = S.stallMs = 0;
    S.stallPending = S.underruns = S.packetsPerUrb = S.urbCount = 0;
    S.lastNs = now_ns();
}

/* While playing, moves the position on by the wall-clock time since the last call, less any
 * overlap with the simulated stall. At the end the next track takes over (a track event),
 * else the state becomes completed. */
static void advance(void) {
    long long now = now_ns(), last = S.lastNs;
    S.lastNs = now;
    if (!S.open || !S.cur.path || S.state != ST_PLAYING || now <= last) return;
    long long run = now - last;
    long long overlapStart = last > S.stallStart ? last : S.stallStart;
    long long overlapEnd = now < S.stallEnd ? now : S.stallEnd;
    if (overlapEnd > overlapStart) run -= overlapEnd - overlapStart;
    S.posMs += (double)run / 1e6;
    while (S.posMs >= (double)S.cur.durMs) {
        if (!S.next.path) {
            S.posMs = (double)S.cur.durMs;
            set_state(ST_COMPLETED);
            break;
        }
        Buf e = ev_new("track");
        S.posMs -= (double)S.cur.durMs;
        track_free(&S.cur);
        S.cur = S.next;
        memset(&S.next, 0, sizeof S.next);
        S.rgDb = S.rgNextDb;
        jks(&e, "path", S.cur.path); jki(&e, "durationMs", S.cur.durMs);
        push(&e);
    }
}

static void aa_advance(void) {
    long long now = now_ns(), last = A.lastNs;
    A.lastNs = now;
    if (!A.t.path || A.state != ST_PLAYING || now <= last) return;
    A.posMs += (double)(now - last) / 1e6;
    if (A.posMs >= (double)A.t.durMs) { A.posMs = (double)A.t.durMs; A.state = ST_COMPLETED; }
}

/* Answer 1 when the device is open (and a track loaded), else 0 with the error in r. */
static int need_open(Buf *r) {
    if (!S.open) berr(r, "not_open", "device not open", NULL);
    return S.open;
}
static int need_track(Buf *r) {
    if (S.open && !S.cur.path) berr(r, "no_track", "nothing loaded", NULL);
    return need_open(r) && S.cur.path;
}

/* Makes t the current track (taking its path) from posMs in state st; drops any next track. */
static void set_track(Track *t, const char *source, double posMs, int st) {
    advance();
    track_free(&S.cur);
    track_free(&S.next);
    S.cur = *t; S.source = source; S.posMs = posMs; S.reportedMs = -1;
    set_state(st);
}

/* ---- audio files ---- */

static unsigned rd16(const unsigned char *p) { return p[0] | (unsigned)p[1] << 8; }
static unsigned long rd32(const unsigned char *p) { return rd16(p) | (unsigned long)rd16(p + 2) << 16; }

/* Opens a file and fills t from its RIFF/WAVE header, or as 44.1 kHz 16-bit stereo PCM when it
 * is not one (or the header is unusable). Answers 0 with the error in r when the file cannot
 * be used. */
static int file_info(const char *path, Track *t, Buf *r) {
    struct stat st;
    unsigned char h[16];
    memset(t, 0, sizeof *t);
    int fd = open(path, O_RDONLY | O_CLOEXEC | O_NONBLOCK);
    if (fd < 0) { berr(r, "file", "cannot open ", path); return 0; }
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) {
        close(fd);
        berr(r, "file", "not a regular file ", path);
        return 0;
    }
    long long size = st.st_size, data = size;
    int rate = 44100, bits = 16, channels = 2, frame = 4;
    if (size >= 12 && pread(fd, h, 12, 0) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        long long off = 12, dOff = -1, dLen = 0;
        int fr = 0, fc = 0, fb = 0, fa = 0;
        for (int i = 0; i < 512 && off + 8 <= size && pread(fd, h, 8, off) == 8; i++) {
            unsigned long len = rd32(h + 4);
            if (!memcmp(h, "data", 4)) { dOff = off + 8; dLen = (long long)len; break; }
            if (!memcmp(h, "fmt ", 4) && len >= 16 && pread(fd, h, 16, off + 8) == 16) {
                fc = (int)rd16(h + 2); fr = (int)(rd32(h + 4) & 0x7FFFFFFF);
                fa = (int)rd16(h + 12); fb = (int)rd16(h + 14);
            }
            off += 8 + (long long)len + (long long)(len & 1);
        }
        if (dOff >= 0 && fr > 0 && fc > 0 && fb > 0) {
            /* Streaming writers leave the size 0 or 0xFFFFFFFF: then the rest of the file. */
            if (dLen == 0 || dLen > size - dOff) dLen = size - dOff;
            rate = fr; bits = fb; channels = fc; data = dLen; t->wav = 1;
            frame = fa > 0 ? fa : fc * ((fb + 7) / 8);
        }
    }
    close(fd);
    if (!(t->path = strdup(path))) { r->oom = 1; return 0; }
    t->rate = rate; t->bits = bits; t->channels = channels;
    t->durMs = (long long)((double)data * 1000.0 / ((double)rate * frame));
    return 1;
}

/* A path argument whose file is read before taking the lock. */
typedef struct { char *path; Track t; Buf fe; int ok; } FileArg;

static int file_arg(JNIEnv *env, jstring jpath, FileArg *f) {
    memset(f, 0, sizeof *f);
    if (!(f->path = jutf8(env, jpath))) return 0;
    f->ok = file_info(f->path, &f->t, &f->fe);
    return 1;
}

/* Answers 1 and hands the track over to *to, or 0 with the file's error moved into r. */
static int file_take(FileArg *f, Buf *r, Track *to) {
    if (!f->ok) { Buf t = *r; *r = f->fe; f->fe = t; return 0; }
    *to = f->t; f->ok = 0;
    return 1;
}

static void file_done(FileArg *f) {
    if (f->ok) track_free(&f->t);
    free(f->fe.p);
    free(f->path);
}

/* ---- JSON objects ---- */

static void track_json(Buf *b, const Track *t, double gainDb) {
    bstr(b, "{");
    jks(b, "path", t->path); jki(b, "durationMs", t->durMs); jki(b, "sampleRate", t->rate);
    jki(b, "bits", t->bits); jki(b, "channels", t->channels);
    jks(b, "format", t->wav ? "wav" : "pcm"); jkd(b, "replayGainDb", gainDb);
    bstr(b, "}");
}

/* The fields of statsJson, also sent in poll's stats event. */
static void usb_stats(Buf *b) {
    const Track *t = &S.cur;
    jks(b, "state", ST_NAME[S.state]); jkb(b, "open", S.open); jks(b, "source", S.source);
    jks(b, "path", t->path); jki(b, "positionMs", (long long)S.posMs);
    jki(b, "durationMs", t->durMs); jki(b, "sampleRate", t->rate);
    jki(b, "bits", t->bits); jki(b, "channels", t->channels);
    jks(b, "nextPath", S.next.path); jkd(b, "volumeDb", S.volDb);
    jki(b, "queueMs", S.queueMs); jks(b, "dsdMode", S.dsd);
    jkb(b, "eqEnabled", S.eqOn); jki(b, "eqBands", S.nBands); jkd(b, "preampDb", S.preamp);
    jkd(b, "replayGainDb", S.rgDb); jkd(b, "nextReplayGainDb", S.rgNextDb);
    jkd(b, "fadeGainDb", S.fadeDb); jki(b, "fadeMs", S.fadeMs);
    jkb(b, "longFeedback", S.longFb);
    jki(b, "packetsPerUrb", S.packetsPerUrb); jki(b, "urbCount", S.urbCount);
    if (S.source && !strcmp(S.source, "sine")) jkd(b, "amplitudeDb", S.toneAmpDb);
    jki(b, "descriptorBytes", S.descLen); jki(b, "underruns", S.underruns);
}

/* ---- UsbNative: session ---- */

static jstring do_open(JNIEnv *env, jint fd, jbyteArray desc, int setVol, double vol) {
    Buf r = {0};
    int len = desc ? (int)(*env)->GetArrayLength(env, desc) : 0;
    lock();
    if (fd < 0) {
        berr(&r, "bad_arg", "invalid file descriptor", NULL);
    } else if (setVol && isnan(vol)) {
        berr(&r, "bad_arg", "start volume is NaN", NULL);
    } else {                        /* a second open replaces the session */
        session_reset(1, ST_IDLE);
        S.fd = fd; S.descLen = len;
        if (setVol) S.volDb = clampd(vol, VOL_MIN, VOL_MAX);
    }
    unlock();
    return done(env, &r);
}

/* open is the spike's: it keeps the current volume. */
USB_FN(jstring, openDevice)(JNIEnv *env, jobject self, jint fd, jbyteArray desc, jdouble vol) {
    return do_open(env, fd, desc, 1, vol);
}
USB_FN(jstring, open)(JNIEnv *env, jobject self, jint fd, jbyteArray desc) {
    return do_open(env, fd, desc, 0, 0.0);
}

USB_FN(void, close)(JNIEnv *env, jobject self) {
    lock(); session_reset(0, ST_CLOSED); S.fd = -1; S.descLen = 0; unlock();
}

USB_FN(jstring, probe)(JNIEnv *env, jobject self, jstring jpath) {
    FileArg f;
    if (!file_arg(env, jpath, &f)) return NULL;
    Buf r = f.fe;                   /* empty when the file opened */
    f.fe.p = NULL;
    file_done(&f);
    return done(env, &r);
}

/* ---- UsbNative: playback ---- */

USB_FN(jstring, load)(JNIEnv *env, jobject self, jstring jpath, jlong startMs, jboolean autoPlay,
                      jdouble rgDb, jobjectArray out) {
    Buf r = {0}, info = {0};
    FileArg f;
    Track t;
    if (!file_arg(env, jpath, &f)) return NULL;
    lock();
    if (!need_open(&r)) {
    } else if (isnan(rgDb)) {
        berr(&r, "bad_arg", "replay gain is NaN", NULL);
    } else if (file_take(&f, &r, &t)) {
        long long pos = startMs < 0 ? 0 : startMs > t.durMs ? t.durMs : startMs;
        set_track(&t, "track", (double)pos, autoPlay ? ST_PLAYING : ST_PAUSED);
        S.rgDb = rgDb; S.rgNextDb = 0.0;
        track_json(&info, &S.cur, S.rgDb);
    }
    unlock();
    file_done(&f);
    if (info.p && !info.oom && out && (*env)->GetArrayLength(env, out) > 0) {
        jstring js = jnew(env, info.p, info.n);
        if (js) (*env)->SetObjectArrayElement(env, out, 0, js);
    }
    free(info.p);
    return done(env, &r);
}

/* An empty path clears the queued next track. */
USB_FN(jstring, setNext)(JNIEnv *env, jobject self, jstring jpath, jdouble gainDb) {
    Buf r = {0};
    FileArg f;
    if (!file_arg(env, jpath, &f)) return NULL;
    lock();
    if (!need_track(&r)) {
    } else if (!*f.path) {
        track_free(&S.next);
    } else if (isnan(gainDb)) {
        berr(&r, "bad_arg", "replay gain is NaN", NULL);
    } else {
        Track t;
        if (file_take(&f, &r, &t)) {
            track_free(&S.next);
            S.next = t; S.rgNextDb = gainDb;
        }
    }
    unlock();
    file_done(&f);
    return done(env, &r);
}

/* play restarts a track that is at its end; stop (ST_STOPPED) needs no track and rewinds. */
static jstring set_play_state(JNIEnv *env, int st) {
    Buf r = {0};
    lock();
    if (st == ST_STOPPED ? need_open(&r) : need_track(&r)) {
        advance();
        if (st == ST_STOPPED || (st == ST_PLAYING && S.posMs >= (double)S.cur.durMs))
            S.posMs = 0, S.reportedMs = -1;
        set_state(st);
    }
    unlock();
    return done(env, &r);
}

USB_FN(jstring, play)(JNIEnv *env, jobject self) { return set_play_state(env, ST_PLAYING); }
USB_FN(jstring, pause)(JNIEnv *env, jobject self) { return set_play_state(env, ST_PAUSED); }
USB_FN(jstring, stopPlayback)(JNIEnv *env, jobject self) { return set_play_state(env, ST_STOPPED); }

USB_FN(void, stop)(JNIEnv *env, jobject self) {
    jstring s = set_play_state(env, ST_STOPPED);
    if (s) (*env)->DeleteLocalRef(env, s);
}

USB_FN(jstring, seek)(JNIEnv *env, jobject self, jlong ms) {
    Buf r = {0};
    lock();
    if (need_track(&r)) {
        advance();
        S.posMs = (double)(ms < 0 ? 0 : ms > S.cur.durMs ? S.cur.durMs : ms);
    }
    unlock();
    return done(env, &r);
}

/* The spike's test tones play as a pseudo track of the given length. */
static int tone_args(Buf *r, double seconds, int ppu, int urbs) {
    if (!need_open(r)) return 0;
    if (ppu < 0 || urbs < 0)
        berr(r, "bad_arg", "packetsPerUrb and urbCount must not be negative", NULL);
    else if (isnan(seconds) || seconds > 86400)
        berr(r, "bad_arg", "seconds must be a number up to 86400", NULL);
    return r->n == 0;
}

static void start_tone(Track *t, const char *source, int ppu, int urbs) {
    set_track(t, source, 0.0, ST_PLAYING);
    S.packetsPerUrb = ppu; S.urbCount = urbs;
}

/* Java passes (rate, bits, seconds, amplitudeDb, packetsPerUrb, urbCount). */
USB_FN(jstring, playSine)(JNIEnv *env, jobject self, jint rate, jint bits, jdouble seconds,
                          jdouble ampDb, jint ppu, jint urbs) {
    Buf r = {0};
    lock();
    if (!tone_args(&r, seconds, ppu, urbs)) {
    } else if (rate <= 0 || (bits != 16 && bits != 24 && bits != 32)) {
        berr(&r, "bad_arg", "rate must be positive and bits 16, 24 or 32", NULL);
    } else if (!(seconds > 0) || !isfinite(ampDb)) {
        berr(&r, "bad_arg", "seconds must be positive and amplitudeDb finite", NULL);
    } else {
        Track t = {strdup("sine"), llround(seconds * 1000.0), rate, bits, 2, 0};
        if (!t.path) r.oom = 1;
        else start_tone(&t, "sine", ppu, urbs);
        S.toneAmpDb = ampDb;
    }
    unlock();
    return done(env, &r);
}

/* Java passes (path, seconds, packetsPerUrb, urbCount); seconds <= 0 plays the whole file. */
USB_FN(jstring, playFile)(JNIEnv *env, jobject self, jstring jpath, jdouble seconds, jint ppu,
                          jint urbs) {
    Buf r = {0};
    FileArg f;
    Track t;
    if (!file_arg(env, jpath, &f)) return NULL;
    lock();
    if (tone_args(&r, seconds, ppu, urbs) && file_take(&f, &r, &t)) {
        if (seconds > 0 && llround(seconds * 1000.0) < t.durMs) t.durMs = llround(seconds * 1000.0);
        start_tone(&t, "file", ppu, urbs);
    }
    unlock();
    file_done(&f);
    return done(env, &r);
}

/* The events queued since the last poll as a JSON array, after a stall error when one is due
 * and a position event while a track plays (or after its position changed); the stats last. */
USB_FN(jstring, poll)(JNIEnv *env, jobject self, jboolean stats) {
    Buf r = {0};
    lock();
    advance();
    if (S.open && S.stallPending && S.lastNs >= S.stallStart) {
        Buf e = ev_new("error");
        S.stallPending = 0; S.underruns++;
        jks(&e, "code", "stall");
        jk(&e, "message");
        bfmt(&e, "\"simulated stall: no USB completions for %lld ms\"", S.stallMs);
        push(&e);
    }
    long long pos = (long long)S.posMs;
    if (S.open && S.cur.path && (S.state == ST_PLAYING || pos != S.reportedMs)) {
        Buf e = ev_new("position");
        S.reportedMs = pos;
        jki(&e, "positionMs", pos);
        push(&e);
    }
    bstr(&r, "[");
    if (S.ev.n) bput(&r, S.ev.p, S.ev.n);
    S.ev.n = 0;
    if (stats) {
        bstr(&r, r.n > 1 ? ",{" : "{");
        jks(&r, "type", "stats"); usb_stats(&r); bstr(&r, "}");
    }
    bstr(&r, "]");
    unlock();
    return done(env, &r);
}

USB_FN(jstring, statsJson)(JNIEnv *env, jobject self) {
    Buf r = {0};
    lock();
    advance();
    bstr(&r, "{"); usb_stats(&r); bstr(&r, "}");
    unlock();
    return done(env, &r);
}

/* ---- UsbNative: the simulated DAC's description (needs an open device) ---- */

enum { D_RATES, D_JSON, D_TEXT };

static jstring describe(JNIEnv *env, int what) {
    Buf r = {0};
    lock();
    if (need_open(&r) && what == D_RATES) {
        bstr(&r, "{\"clocks\":[");
        for (int i = 0; i < COUNT(CLOCKS); i++) {
            bstr(&r, i ? ",{" : "{");
            jki(&r, "id", CLOCKS[i].id);
            jk(&r, "supported");
            for (int j = 0; j < CLOCKS[i].n; j++) bfmt(&r, "%c%d", j ? ',' : '[', CLOCKS[i].rates[j]);
            bstr(&r, "]}");
        }
        bstr(&r, "]}");
    } else if (S.open && what == D_JSON) {
        bstr(&r, "{\"alts\":[");
        for (int i = 0; i < COUNT(ALTS); i++) {
            bstr(&r, i ? ",{" : "{");
            jki(&r, "alt", ALTS[i].alt); jkb(&r, ALTS[i].pcm ? "pcm" : "rawData", 1);
            jki(&r, "bits", ALTS[i].bits); jki(&r, "subslot", ALTS[i].subslot);
            jki(&r, "channels", ALTS[i].channels);
            bstr(&r, "}");
        }
        bstr(&r, "]}");
    } else if (S.open) {
        bfmt(&r, "simulated USB Audio 2.0 DAC (%d raw descriptor bytes received)\n", S.descLen);
        for (int i = 0; i < COUNT(ALTS); i++)
            bfmt(&r, "alt %d: %s, %d-bit samples in %d-byte subslots, %d channels\n", ALTS[i].alt,
                 ALTS[i].pcm ? "PCM" : "raw data (DSD)", ALTS[i].bits, ALTS[i].subslot,
                 ALTS[i].channels);
        for (int i = 0; i < COUNT(CLOCKS); i++) {
            bfmt(&r, "clock %d:", CLOCKS[i].id);
            for (int j = 0; j < CLOCKS[i].n; j++) bfmt(&r, " %d", CLOCKS[i].rates[j]);
            bstr(&r, " Hz\n");
        }
    }
    unlock();
    return done(env, &r);
}

USB_FN(jstring, ratesJson)(JNIEnv *env, jobject self) { return describe(env, D_RATES); }
USB_FN(jstring, descriptorJson)(JNIEnv *env, jobject self) { return describe(env, D_JSON); }
USB_FN(jstring, descriptorText)(JNIEnv *env, jobject self) { return describe(env, D_TEXT); }

/* ---- UsbNative: settings (kept across sessions; no open device needed) ---- */

USB_FN(jstring, setDsdMode)(JNIEnv *env, jobject self, jstring jmode) {
    Buf r = {0};
    char *mode = jutf8(env, jmode);
    if (!mode) return NULL;
    lock();
    if (!strcmp(mode, "native") || !strcmp(mode, "dop") || !strcmp(mode, "pcm"))
        strcpy(S.dsd, mode);
    else
        berr(&r, "bad_arg", "unknown DSD mode ", mode);
    unlock();
    free(mode);
    return done(env, &r);
}

USB_FN(jstring, setEq)(JNIEnv *env, jobject self, jboolean on, jdouble preamp, jdoubleArray jfreqs,
                       jdoubleArray jgains, jdouble q) {
    Buf r = {0};
    double f[MAX_BANDS], g[MAX_BANDS];
    int n = jfreqs ? (int)(*env)->GetArrayLength(env, jfreqs) : 0;
    int ng = jgains ? (int)(*env)->GetArrayLength(env, jgains) : 0;
    if (n != ng) {
        berr(&r, "bad_arg", "freqs and gains differ in length", NULL);
    } else if (n > MAX_BANDS) {
        berr(&r, "bad_arg", "too many bands (at most 32)", NULL);
    } else if (!isfinite(preamp) || !isfinite(q) || q <= 0) {
        berr(&r, "bad_arg", "preamp must be finite and q positive", NULL);
    } else if (n) {
        (*env)->GetDoubleArrayRegion(env, jfreqs, 0, n, f);
        (*env)->GetDoubleArrayRegion(env, jgains, 0, n, g);
        for (int i = 0; i < n && !r.n; i++)
            if (!(f[i] > 0 && isfinite(f[i]) && isfinite(g[i])))
                berr(&r, "bad_arg", "band frequencies must be positive and gains finite", NULL);
    }
    if (!r.n) {
        lock();
        S.eqOn = on; S.preamp = preamp; S.q = q; S.nBands = n;
        memcpy(S.freqs, f, sizeof(double) * (size_t)n);
        memcpy(S.gains, g, sizeof(double) * (size_t)n);
        unlock();
    }
    return done(env, &r);
}

/* Java passes (current track dB, next track dB). */
USB_FN(jstring, setReplayGain)(JNIEnv *env, jobject self, jdouble curDb, jdouble nextDb) {
    Buf r = {0};
    if (!isfinite(curDb) || !isfinite(nextDb)) {
        berr(&r, "bad_arg", "replay gain must be finite", NULL);
        return done(env, &r);
    }
    lock(); S.rgDb = curDb; S.rgNextDb = nextDb; unlock();
    return done(env, &r);
}

USB_FN(void, setFadeGain)(JNIEnv *env, jobject self, jdouble db, jint ms) {
    if (isnan(db)) return;
    lock(); S.fadeDb = clampd(db, VOL_MIN, VOL_MAX); S.fadeMs = ms < 0 ? 0 : ms; unlock();
}

static jstring set_volume(JNIEnv *env, double db, int relative) {
    Buf r = {0};
    lock();
    if (!need_open(&r)) {
    } else if (isnan(db)) {
        berr(&r, "bad_arg", relative ? "volume step is NaN" : "volume is NaN", NULL);
    } else {
        S.volDb = clampd(relative ? S.volDb + db : db, VOL_MIN, VOL_MAX);
    }
    unlock();
    return done(env, &r);
}

USB_FN(jstring, setVolumeDb)(JNIEnv *env, jobject self, jdouble db) { return set_volume(env, db, 0); }
USB_FN(jstring, stepVolumeDb)(JNIEnv *env, jobject self, jdouble stepDb) { return set_volume(env, stepDb, 1); }

/* Answers the last volume even with no device open. */
USB_FN(jstring, volumeJson)(JNIEnv *env, jobject self) {
    Buf r = {0};
    lock();
    bstr(&r, "{");
    jkd(&r, "db", S.volDb); jkd(&r, "minDb", VOL_MIN); jkd(&r, "maxDb", VOL_MAX);
    jkd(&r, "stepDb", VOL_STEP);
    bstr(&r, "}");
    unlock();
    return done(env, &r);
}

USB_FN(void, setLongFeedback)(JNIEnv *env, jobject self, jboolean on) {
    lock(); S.longFb = on ? 1 : 0; unlock();
}

USB_FN(jboolean, longFeedback)(JNIEnv *env, jobject self) {
    lock(); jboolean v = S.longFb ? JNI_TRUE : JNI_FALSE; unlock();
    return v;
}

/* Values outside 1..60000 ms are ignored. */
USB_FN(void, setQueueMs)(JNIEnv *env, jobject self, jint ms) {
    if (ms < 1 || ms > 60000) return;
    lock(); S.queueMs = ms; unlock();
}

/* Java passes (durationMs, delayMs). Ignored with no device open or a duration <= 0. The
 * position stands still during the stall. */
USB_FN(void, simulateStall)(JNIEnv *env, jobject self, jint durationMs, jint delayMs) {
    lock();
    if (S.open && durationMs > 0) {
        advance();
        S.stallStart = S.lastNs + (long long)(delayMs < 0 ? 0 : delayMs) * 1000000LL;
        S.stallEnd = S.stallStart + (long long)durationMs * 1000000LL;
        S.stallMs = durationMs; S.stallPending = 1;
    }
    unlock();
}

/* ---- AAudioNative ---- */

AA_FN(jstring, play)(JNIEnv *env, jobject self, jstring jpath, jint mode) {
    Buf r = {0};
    FileArg f;
    Track t;
    if (!file_arg(env, jpath, &f)) return NULL;
    lock();
    if (file_take(&f, &r, &t)) {
        track_free(&A.t);
        A.t = t; A.mode = mode; A.posMs = 0; A.underruns = 0;
        A.lastNs = now_ns(); A.state = ST_PLAYING;
    }
    unlock();
    file_done(&f);
    return done(env, &r);
}

/* pause only changes a playing state; resume at the end starts again from 0. */
static jstring aa_set(JNIEnv *env, int st) {
    Buf r = {0};
    lock();
    if (!A.t.path) {
        berr(&r, "not_playing", "nothing loaded", NULL);
    } else {
        aa_advance();
        if (st == ST_PLAYING && A.posMs >= (double)A.t.durMs) A.posMs = 0;
        if (st == ST_PLAYING || A.state == ST_PLAYING) A.state = st;
    }
    unlock();
    return done(env, &r);
}

AA_FN(jstring, pause)(JNIEnv *env, jobject self) { return aa_set(env, ST_PAUSED); }
AA_FN(jstring, resume)(JNIEnv *env, jobject self) { return aa_set(env, ST_PLAYING); }

AA_FN(void, stop)(JNIEnv *env, jobject self) {
    lock(); track_free(&A.t); A.posMs = 0; A.state = ST_STOPPED; unlock();
}

AA_FN(jstring, statsJson)(JNIEnv *env, jobject self) {
    Buf r = {0};
    lock();
    aa_advance();
    bstr(&r, "{");
    jks(&r, "state", ST_NAME[A.state]); jks(&r, "path", A.t.path);
    jki(&r, "positionMs", (long long)A.posMs); jki(&r, "durationMs", A.t.durMs);
    jki(&r, "sampleRate", A.t.rate); jki(&r, "bits", A.t.bits); jki(&r, "channels", A.t.channels);
    jki(&r, "mode", A.mode); jki(&r, "underruns", A.underruns);
    bstr(&r, "}");
    unlock();
    return done(env, &r);
}

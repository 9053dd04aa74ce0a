/* Stand-in for the emulator core (a native engine that is not part of this repository).
 *
 * It serves the natives the app calls and keeps a small machine state: a 320x200 RGB565 frame, the
 * mouse (position within its range, buttons, presses), keys held and the last keys typed, joystick
 * and dpad, the paused flag and the speed, cycles and frame skip options. Each change is drawn into
 * the frame (unless paused), so what the app sends shows in what it reads back:
 *   row 0     x = key code (0..255): white while the key is held
 *   row 1     x = 0..31: the key presses so far, oldest first (value = key code | ctrl<<8 | alt<<9 | shift<<10)
 *   row 2     joystick x+256, y+256, buttons, dpad x+1, y+1, unlocked speed, cycles, frame skip,
 *             mouse buttons, left/right/middle presses, x and y of the last press
 *   elsewhere dark blue, with the mouse cursor as a 3x3 cross whose colour tells the buttons held
 * Save and load state write and read that state through the descriptor or file given.
 * Each call is logged as one line on standard error.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdint.h>
#include <pthread.h>

#define W 320
#define H 200
#define HISTORY 32

static uint16_t frame[W * H];
static int running = 0, paused = 0;
static char gamePath[1024] = "";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct machine {
    char magic[8];
    int mx, my, buttons, clicks[3], lastPressX, lastPressY;
    unsigned char keys[256];
    int history[HISTORY], historyCount;
    int joyX, joyY, joyButtons, dpadX, dpadY;
    int unlockSpeed, cycles, frameskip;
} st;

#define LOG(...) do { fprintf(stderr, "engine: " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)

static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

static void draw(void) {
    if (!running || paused) return;
    for (int i = 0; i < W * H; i++) frame[i] = 0x0010;
    for (int k = 0; k < 256; k++) if (st.keys[k]) frame[k] = 0xFFFF;
    for (int i = 0; i < HISTORY; i++) frame[W + i] = i < st.historyCount ? (uint16_t) st.history[i] : 0;
    int row2[] = { st.joyX + 256, st.joyY + 256, st.joyButtons, st.dpadX + 1, st.dpadY + 1, st.unlockSpeed,
                   st.cycles, st.frameskip, st.buttons, st.clicks[0], st.clicks[1], st.clicks[2],
                   st.lastPressX, st.lastPressY };
    for (unsigned i = 0; i < sizeof(row2) / sizeof(row2[0]); i++) frame[2 * W + i] = (uint16_t) row2[i];
    uint16_t colors[] = { 0xFFFF, 0xF800, 0x07E0, 0xFFE0, 0x001F, 0xF81F, 0x07FF, 0x8410 };
    uint16_t c = colors[st.buttons & 7];
    int dx[] = { 0, -1, 1, 0, 0 }, dy[] = { 0, 0, 0, -1, 1 };
    for (int i = 0; i < 5; i++) {
        int x = st.mx + dx[i], y = st.my + dy[i];
        if (x >= 0 && x < W && y >= 0 && y < H) frame[y * W + x] = c;
    }
}

static void press(int button, int down) {
    if (button < 0 || button > 2) return;
    if (down) {
        st.buttons |= 1 << button;
        st.clicks[button]++;
        st.lastPressX = st.mx;
        st.lastPressY = st.my;
    } else {
        st.buttons &= ~(1 << button);
    }
}

static void moveBy(int dx, int dy) {
    st.mx = clamp(st.mx + dx, 0, W - 1);
    st.my = clamp(st.my + dy, 0, H - 1);
}

static void statePath(char *out, size_t n, int slot) {
    size_t len = strlen(gamePath);
    snprintf(out, n, "%s%sSave%d/save_v2.sav", gamePath, len && gamePath[len - 1] == '/' ? "" : "/", slot);
}

/* ---- fentenix.core.EmuManager ---- */

JNIEXPORT void JNICALL Java_fentenix_core_EmuManager_nativeStart(JNIEnv *env, jclass c, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, 0) : "";
    pthread_mutex_lock(&lock);
    snprintf(gamePath, sizeof(gamePath), "%s", p);
    memset(&st, 0, sizeof(st));
    memcpy(st.magic, "STANDIN1", 8);
    st.mx = W / 2;
    st.my = H / 2;
    st.cycles = 3000;
    running = 1;
    paused = 0;
    draw();
    pthread_mutex_unlock(&lock);
    LOG("nativeStart(%s)", p);
    if (path) (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_fentenix_core_EmuManager_nativeStop(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    running = 0;
    memset(frame, 0, sizeof(frame));
    pthread_mutex_unlock(&lock);
    LOG("nativeStop()");
}

JNIEXPORT void JNICALL Java_fentenix_core_EmuManager_nativePause(JNIEnv *env, jclass c, jboolean p) {
    pthread_mutex_lock(&lock);
    paused = p;
    draw();
    pthread_mutex_unlock(&lock);
    LOG("nativePause(%d)", p);
}

JNIEXPORT void JNICALL Java_fentenix_core_EmuManager_nativeSetOption(JNIEnv *env, jclass c, jint option, jint value, jstring text) {
    pthread_mutex_lock(&lock);
    if (option == 0) st.unlockSpeed = !st.unlockSpeed; /* unlockSpeed toggles */
    draw();
    pthread_mutex_unlock(&lock);
    LOG("nativeSetOption(%d, %d) unlockSpeed=%d", option, value, st.unlockSpeed);
}

JNIEXPORT jint JNICALL Java_fentenix_core_EmuManager_nativeGetPixel(JNIEnv *env, jclass c, jint x, jint y, jint screen) {
    int v = (x >= 0 && x < W && y >= 0 && y < H) ? frame[y * W + x] : -1;
    LOG("nativeGetPixel(%d, %d, %d) = %d", x, y, screen, v);
    return v;
}

/* ---- fentenix.graphics.EmuVideo ---- */

JNIEXPORT jint JNICALL Java_fentenix_graphics_EmuVideo_nativeGetFrame(JNIEnv *env, jclass c, jobject buffer) {
    void *dst = (*env)->GetDirectBufferAddress(env, buffer);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buffer);
    pthread_mutex_lock(&lock);
    if (dst && cap >= (jlong) sizeof(frame)) memcpy(dst, frame, sizeof(frame));
    pthread_mutex_unlock(&lock);
    LOG("nativeGetFrame(%lld bytes)", (long long) cap);
    return (W << 16) | H;
}

/* ---- fentenix.core.NativeControl ---- */

JNIEXPORT void JNICALL Java_fentenix_core_NativeControl_nativeMouseEx(JNIEnv *env, jclass c, jint x, jint y, jint dx, jint dy, jint action, jint button) {
    pthread_mutex_lock(&lock);
    if (running) {
        if (action == 2) moveBy(x, y);          /* captured mouse: x,y are the motion */
        else press(button, action == 0);
        draw();
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeMouseEx(%d, %d, %d, %d, %d, %d) -> %d,%d buttons=%d", x, y, dx, dy, action, button, st.mx, st.my, st.buttons);
}

/* action 2: relative move by x,y (minus x2,y2 when given); 0/1: to x2,y2 of 0..1000 when given, then the button */
JNIEXPORT void JNICALL Java_fentenix_core_NativeControl_nativeMouse(JNIEnv *env, jclass c, jint id, jint x, jint y, jint x2, jint y2, jint action, jint button) {
    pthread_mutex_lock(&lock);
    if (running) {
        if (action == 2) {
            moveBy(x - (x2 == -1 ? 0 : x2), y - (y2 == -1 ? 0 : y2));
        } else {
            if (x2 >= 0 && y2 >= 0) {
                st.mx = clamp(x2, 0, 1000) * (W - 1) / 1000;
                st.my = clamp(y2, 0, 1000) * (H - 1) / 1000;
            }
            press(button, action == 0);
        }
        draw();
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeMouse(%d, %d, %d, %d, %d, %d, %d) -> %d,%d buttons=%d", id, x, y, x2, y2, action, button, st.mx, st.my, st.buttons);
}

JNIEXPORT void JNICALL Java_fentenix_core_NativeControl_nativeJoystick(JNIEnv *env, jclass c, jint device, jint x, jint y, jint action, jint button) {
    pthread_mutex_lock(&lock);
    if (running) {
        if (action == 2) {
            st.joyX = clamp(x, -256, 256);
            st.joyY = clamp(y, -256, 256);
        } else if (button >= 0 && button < 16) {
            if (action == 0) st.joyButtons |= 1 << button;
            else st.joyButtons &= ~(1 << button);
        }
        draw();
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeJoystick(%d, %d, %d, %d, %d)", device, x, y, action, button);
}

JNIEXPORT void JNICALL Java_fentenix_core_NativeControl_nativeDpad(JNIEnv *env, jclass c, jint device, jint x, jint y, jint action, jint button) {
    pthread_mutex_lock(&lock);
    if (running) {
        st.dpadX = clamp(x, -1, 1);
        st.dpadY = clamp(y, -1, 1);
        draw();
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeDpad(%d, %d, %d, %d, %d)", device, x, y, action, button);
}

JNIEXPORT jint JNICALL Java_fentenix_core_NativeControl_nativeGetMouseMaxX(JNIEnv *env, jclass c) {
    LOG("nativeGetMouseMaxX() = %d", W - 1);
    return W - 1;
}

JNIEXPORT jint JNICALL Java_fentenix_core_NativeControl_nativeGetMouseMaxY(JNIEnv *env, jclass c) {
    LOG("nativeGetMouseMaxY() = %d", H - 1);
    return H - 1;
}

/* ---- fentenix.dosbox.InputService ---- */

JNIEXPORT void JNICALL Java_fentenix_dosbox_InputService_nativeKey(JNIEnv *env, jclass c, jint keyCode, jboolean extended, jboolean down, jboolean ctrl, jboolean alt, jboolean shift) {
    pthread_mutex_lock(&lock);
    if (running) {
        st.keys[keyCode & 255] = down ? 1 : 0;
        if (down) {
            if (st.historyCount == HISTORY) {
                memmove(st.history, st.history + 1, (HISTORY - 1) * sizeof(int));
                st.historyCount--;
            }
            st.history[st.historyCount++] = (keyCode & 255) | (ctrl ? 0x100 : 0) | (alt ? 0x200 : 0) | (shift ? 0x400 : 0);
        }
        draw();
    }
    pthread_mutex_unlock(&lock);
    LOG("nativeKey(%d, ext=%d, down=%d, ctrl=%d, alt=%d, shift=%d)", keyCode, extended, down, ctrl, alt, shift);
}

/* The descriptor comes from the app's uiSaveState.createZip(slot) (-1 outside SAF: then the file in the game's folder). */
JNIEXPORT void JNICALL Java_fentenix_dosbox_InputService_nativeSaveState(JNIEnv *env, jclass c, jint slot) {
    int fd = -1;
    jclass ui = (*env)->FindClass(env, "ralrolia/magicbox/free/uiSaveState");
    if (ui) {
        jmethodID m = (*env)->GetStaticMethodID(env, ui, "createZip", "(I)I");
        if (m) fd = (*env)->CallStaticIntMethod(env, ui, m, slot);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);

    char path[1200];
    statePath(path, sizeof(path), slot);
    FILE *f = fd >= 0 ? fdopen(fd, "wb") : fopen(path, "wb");
    int ok = 0;
    if (f) {
        pthread_mutex_lock(&lock);
        ok = fwrite(&st, sizeof(st), 1, f) == 1;
        pthread_mutex_unlock(&lock);
        fclose(f);
    }
    LOG("nativeSaveState(%d) fd=%d %s %s", slot, fd, fd >= 0 ? "" : path, ok ? "saved" : "failed");
}

JNIEXPORT void JNICALL Java_fentenix_dosbox_InputService_nativeLoadState(JNIEnv *env, jclass c, jint slot, jint fd) {
    char path[1200];
    statePath(path, sizeof(path), slot);
    FILE *f = fd >= 0 ? fdopen(fd, "rb") : fopen(path, "rb");
    struct machine m;
    int ok = 0;
    if (f) {
        ok = fread(&m, sizeof(m), 1, f) == 1 && memcmp(m.magic, "STANDIN1", 8) == 0;
        fclose(f);
    }
    if (ok) {
        pthread_mutex_lock(&lock);
        st = m;
        draw();
        pthread_mutex_unlock(&lock);
    }
    LOG("nativeLoadState(%d, %d) %s %s", slot, fd, fd >= 0 ? "" : path, ok ? "loaded" : "no state");
}

/* ---- fentenix.dosbox.DosboxConfig ---- */

JNIEXPORT void JNICALL Java_fentenix_dosbox_DosboxConfig_nativeSetCycles(JNIEnv *env, jclass c, jint cycles) {
    pthread_mutex_lock(&lock);
    st.cycles = cycles;
    draw();
    pthread_mutex_unlock(&lock);
    LOG("nativeSetCycles(%d)", cycles);
}

JNIEXPORT void JNICALL Java_fentenix_dosbox_DosboxConfig_nativeSetFrameskip(JNIEnv *env, jclass c, jint frameskip) {
    pthread_mutex_lock(&lock);
    st.frameskip = frameskip;
    draw();
    pthread_mutex_unlock(&lock);
    LOG("nativeSetFrameskip(%d)", frameskip);
}

/*
 * Small replacement of an outside native puzzle library (Flip, Fifteen, Sixteen and
 * Pattern/Nonograms), written from the calls of jni/GameEngineImpl.kt.
 * A game id is "params#seed" (same seed, same puzzle) or "params" (a fresh random one);
 * params are "RxC" as the app writes them, rows first.
 * The engine lays the board out in the view's dip size, draws it through GameView's
 * ViewCallbacks and reports to JniGameActivity's ActivityCallbacks.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { FLIP, FIFTEEN, SIXTEEN, PATTERN };                  /* BackendName ordinals */
enum { LEFT_BUTTON = 0x200, LEFT_DRAG = 0x203, LEFT_RELEASE = 0x206 };  /* GameView codes */
enum { C_BG, C_GRID, C_TEXT, C_ON, C_TILE, C_FLASH, NCOL };
#define MAXS 30
#define MAXN (MAXS * MAXS)
#define TILE 40      /* natural tile size in dip */
#define FLASH 12     /* timer ticks of the completion flash */

static const float palette[NCOL * 3] = {
    0.92f, 0.92f, 0.90f,  0.30f, 0.30f, 0.35f,  0.05f, 0.05f, 0.05f,
    1.00f, 0.80f, 0.20f,  0.60f, 0.72f, 0.90f,  1.00f, 1.00f, 1.00f,
};

typedef struct {
    jobject act, view;
    jmethodID fill, line, poly, text, end, status, completed, timer, allowFlash;
    int kind, w, h, n, cross;
    uint16_t mask[MAXN];                    /* flip: 3x3 neighbourhood each cell toggles */
    unsigned char start[MAXN], cur[MAXN], sol[MAXN];
    unsigned char rc[MAXS][MAXS], rn[MAXS], cc[MAXS][MAXS], cn[MAXS];  /* pattern clues */
    int moves, done, solved, flash, dragging, target;
    int ww, wh, s, ox, oy;
    uint32_t rng;
} G;

static uint32_t rnd(G *g, uint32_t n) {
    g->rng ^= g->rng << 13; g->rng ^= g->rng >> 17; g->rng ^= g->rng << 5;
    return g->rng % n;
}

/* Layout in tile units: board size and where the board starts */
static void units(G *g, int *uw, int *uh, int *offx, int *offy) {
    *offx = *offy = 0;
    if (g->kind == SIXTEEN) *offx = *offy = 1;
    if (g->kind == PATTERN) { *offx = (g->w + 1) / 2; *offy = (g->h + 1) / 2; }
    *uw = g->w + *offx * (g->kind == SIXTEEN ? 2 : 1);
    *uh = g->h + *offy * (g->kind == SIXTEEN ? 2 : 1);
}

static int runs(const unsigned char *a, int len, int step, unsigned char *out) {
    int k = 0, r = 0;
    for (int i = 0; i <= len; i++) {
        if (i < len && a[i * step]) r++;
        else if (r) { out[k++] = (unsigned char)r; r = 0; }
    }
    return k;
}

static void flipAt(G *g, int i) {
    int x = i % g->w, y = i / g->w;
    for (int b = 0; b < 9; b++)
        if (g->mask[i] >> b & 1) g->cur[(y + b / 3 - 1) * g->w + x + b % 3 - 1] ^= 1;
}

/* Moves tiles of Sixteen: a whole row (vertical 0) or column round by one, d = +1 or -1 */
static void shift(G *g, int vertical, int idx, int d) {
    int len = vertical ? g->h : g->w, step = vertical ? g->w : 1;
    unsigned char *p = g->cur + (vertical ? idx : idx * g->w), t[MAXS];
    for (int i = 0; i < len; i++) t[(i + d + len) % len] = p[i * step];
    for (int i = 0; i < len; i++) p[i * step] = t[i];
}

static int won(G *g) {
    if (g->kind == FLIP) {
        for (int i = 0; i < g->n; i++) if (g->cur[i]) return 0;
    } else if (g->kind == PATTERN) {
        unsigned char r[MAXS];
        for (int y = 0; y < g->h; y++)
            if (runs(g->cur + y * g->w, g->w, 1, r) != g->rn[y] || memcmp(r, g->rc[y], g->rn[y])) return 0;
        for (int x = 0; x < g->w; x++)
            if (runs(g->cur + x, g->h, g->w, r) != g->cn[x] || memcmp(r, g->cc[x], g->cn[x])) return 0;
    } else {
        for (int i = 0; i < g->n; i++) if (g->cur[i] != (i + 1) % (g->kind == FIFTEEN ? g->n : g->n + 1)) return 0;
    }
    return 1;
}

static void generate(G *g) {
    int n = g->n, w = g->w, h = g->h;
    memset(g->cur, 0, sizeof g->cur);
    if (g->kind == FLIP) {
        do {
            for (int i = 0; i < n; i++) {
                int x = i % w, y = i / w;
                g->mask[i] = 0;
                for (int b = 0; b < 9; b++) {
                    int dx = b % 3 - 1, dy = b / 3 - 1;
                    if (x + dx < 0 || x + dx >= w || y + dy < 0 || y + dy >= h) continue;
                    if (b == 4 || (g->cross ? dx * dy == 0 : rnd(g, 2))) g->mask[i] |= 1 << b;
                }
            }
            memset(g->cur, 0, sizeof g->cur);
            for (int i = 0; i < n; i++) if ((g->sol[i] = rnd(g, 2))) flipAt(g, i);
        } while (won(g));
    } else if (g->kind == FIFTEEN) {
        do {
            for (int i = 0; i < n; i++) g->cur[i] = (i + 1) % n;
            for (int i = n - 1; i > 0; i--) {
                int j = rnd(g, i + 1); unsigned char t = g->cur[i]; g->cur[i] = g->cur[j]; g->cur[j] = t;
            }
            /* solvable when the permutation parity equals the gap's distance parity */
            int par = 0, gap = 0; unsigned char seen[MAXN] = {0};
            for (int i = 0; i < n; i++) {
                if (!g->cur[i]) gap = i;
                if (seen[i]) continue;
                par++;
                for (int j = i; !seen[j]; j = (g->cur[j] + n - 1) % n) seen[j] = 1;
            }
            if ((n - par + (w - 1 - gap % w) + (h - 1 - gap / w)) % 2) {
                int a = g->cur[0] ? 0 : 2, b = g->cur[1] ? 1 : 2;
                unsigned char t = g->cur[a]; g->cur[a] = g->cur[b]; g->cur[b] = t;
            }
        } while (won(g));
    } else if (g->kind == SIXTEEN) {
        do {
            for (int i = 0; i < n; i++) g->cur[i] = i + 1;
            for (int k = 0; k < n * 2; k++) {
                int v = rnd(g, 2), idx = rnd(g, v ? w : h);
                shift(g, v, idx, rnd(g, 2) ? 1 : -1);
            }
        } while (won(g));
    } else {
        do {
            for (int i = 0; i < n; i++) g->sol[i] = rnd(g, 2);
            for (int y = 0; y < h; y++) g->rn[y] = runs(g->sol + y * w, w, 1, g->rc[y]);
            for (int x = 0; x < w; x++) g->cn[x] = runs(g->sol + x, h, w, g->cc[x]);
        } while (won(g));
    }
    memcpy(g->start, g->cur, n);
}

/* ---- calls into the Kotlin side ---- */

static void fill(JNIEnv *e, G *g, int x, int y, int w, int h, int c) {
    (*e)->CallVoidMethod(e, g->view, g->fill, x, y, w, h, c);
}

static void text(JNIEnv *e, G *g, int x, int y, int size, int c, int v) {
    char b[12];
    snprintf(b, sizeof b, "%d", v);
    jstring s = (*e)->NewStringUTF(e, b);
    (*e)->CallVoidMethod(e, g->view, g->text, x, y, size, c, s);
    (*e)->DeleteLocalRef(e, s);
}

static void arrow(JNIEnv *e, G *g, int cx, int cy, int dx, int dy) {
    int a = g->s / 4, p[6] = { cx + dx * a, cy + dy * a, cx - dx * a - dy * a, cy - dy * a - dx * a,
                                cx - dx * a + dy * a, cy - dy * a + dx * a };
    jintArray arr = (*e)->NewIntArray(e, 6);
    (*e)->SetIntArrayRegion(e, arr, 0, 6, p);
    (*e)->CallVoidMethod(e, g->view, g->poly, arr, C_GRID);
    (*e)->DeleteLocalRef(e, arr);
}

static void redraw(JNIEnv *e, G *g) {
    int s = g->s, w = g->w, h = g->h;
    if (s <= 0) return;
    fill(e, g, 0, 0, g->ww, g->wh, C_BG);
    int lit = g->flash % 2 ? C_FLASH : C_ON;
    for (int i = 0; i < g->n; i++) {
        int x = g->ox + i % w * s, y = g->oy + i / w * s, v = g->cur[i];
        if (g->kind == FLIP || g->kind == PATTERN) {
            fill(e, g, x + 1, y + 1, s - 2, s - 2, v ? lit : g->flash % 2 ? C_FLASH : C_TILE);
            /* random Flip: a small mark at each position a tap on this cell flips */
            for (int b = 0, m = s / 8 > 2 ? s / 8 : 2; g->kind == FLIP && !g->cross && b < 9; b++)
                if (g->mask[i] >> b & 1)
                    fill(e, g, x + (b % 3 * 2 + 1) * s / 6 - m / 2, y + (b / 3 * 2 + 1) * s / 6 - m / 2, m, m, C_GRID);
        } else if (v) {
            fill(e, g, x + 1, y + 1, s - 2, s - 2, g->flash % 2 ? C_FLASH : C_TILE);
            text(e, g, x + s / 2, y + s / 2, s / 2, C_TEXT, v);
        }
    }
    if (g->kind == SIXTEEN) {
        for (int x = 0; x < w; x++) {
            arrow(e, g, g->ox + x * s + s / 2, g->oy - s / 2, 0, 1);
            arrow(e, g, g->ox + x * s + s / 2, g->oy + h * s + s / 2, 0, -1);
        }
        for (int y = 0; y < h; y++) {
            arrow(e, g, g->ox - s / 2, g->oy + y * s + s / 2, 1, 0);
            arrow(e, g, g->ox + w * s + s / 2, g->oy + y * s + s / 2, -1, 0);
        }
    }
    if (g->kind == PATTERN) {
        for (int y = 0; y < h; y++)
            for (int k = 0; k < g->rn[y]; k++)
                text(e, g, g->ox - (g->rn[y] - k) * s + s / 2, g->oy + y * s + s / 2, s / 2, C_TEXT, g->rc[y][k]);
        for (int x = 0; x < w; x++)
            for (int k = 0; k < g->cn[x]; k++)
                text(e, g, g->ox + x * s + s / 2, g->oy - (g->cn[x] - k) * s + s / 2, s / 2, C_TEXT, g->cc[x][k]);
        for (int k = 0; k <= w; k += 5)
            (*e)->CallVoidMethod(e, g->view, g->line, g->ox + k * s, g->oy, g->ox + k * s, g->oy + h * s, C_GRID);
        for (int k = 0; k <= h; k += 5)
            (*e)->CallVoidMethod(e, g->view, g->line, g->ox, g->oy + k * s, g->ox + w * s, g->oy + k * s, C_GRID);
    }
    (*e)->CallVoidMethod(e, g->view, g->end);
}

static void status(JNIEnv *e, G *g) {
    char b[64];
    snprintf(b, sizeof b, "%sMoves: %d", g->solved ? "Auto-solved. " : g->done ? "COMPLETED! " : "", g->moves);
    jstring s = (*e)->NewStringUTF(e, b);
    (*e)->CallVoidMethod(e, g->act, g->status, s);
    (*e)->DeleteLocalRef(e, s);
}

static void timer(JNIEnv *e, G *g, int on) {
    (*e)->CallVoidMethod(e, g->act, g->timer, (jboolean)on);
}

/* After a move: redraw, report, and on a win flash and call completed() */
static void moved(JNIEnv *e, G *g) {
    g->moves++;
    if (won(g)) {
        g->done = 1;
        if ((*e)->CallBooleanMethod(e, g->act, g->allowFlash)) { g->flash = 1; timer(e, g, 1); }
    }
    redraw(e, g);
    status(e, g);
    if (g->done) (*e)->CallVoidMethod(e, g->act, g->completed);
}

/* ---- GameEngineImpl externals ---- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_fendebex_puzzle_jni_GameEngineImpl_##name
#define GAME ((G *)(intptr_t)h)

FN(jlong, nCreate)(JNIEnv *e, jobject self, jstring id, jint kind, jobject act, jobject view) {
    static uint32_t counter;
    const char *s = (*e)->GetStringUTFChars(e, id, NULL);
    const char *hash = strchr(s, '#');
    int w = 0, h = 0, used = 0;
    char type = 'c';
    int ok = sscanf(s, "%dx%d%n", &h, &w, &used) == 2 && w >= 2 && h >= 2 && w <= MAXS && h <= MAXS;
    if (ok && s[used] && s[used] != '#') {
        type = s[used++];
        ok = kind == FLIP && (type == 'c' || type == 'r') && (!s[used] || s[used] == '#');
    }
    uint32_t seed = 2166136261u;
    if (hash) for (const char *p = hash + 1; *p; p++) seed = (seed ^ (unsigned char)*p) * 16777619u;
    else seed ^= (uint32_t)time(NULL) * 2654435761u ^ (uint32_t)clock() ^ ++counter * 40503u;
    (*e)->ReleaseStringUTFChars(e, id, s);
    if (!ok) {
        (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/IllegalArgumentException"), "bad game id");
        return 0;
    }
    G *g = calloc(1, sizeof(G));
    g->kind = kind; g->w = w; g->h = h; g->n = w * h;
    g->rng = seed ? seed : 1;
    g->cross = type == 'c';
    g->act = (*e)->NewGlobalRef(e, act);
    g->view = (*e)->NewGlobalRef(e, view);
    jclass vc = (*e)->GetObjectClass(e, view), ac = (*e)->GetObjectClass(e, act);
    g->fill = (*e)->GetMethodID(e, vc, "fillRect", "(IIIII)V");
    g->line = (*e)->GetMethodID(e, vc, "drawLine", "(IIIII)V");
    g->poly = (*e)->GetMethodID(e, vc, "drawPoly", "([II)V");
    g->text = (*e)->GetMethodID(e, vc, "drawText", "(IIIILjava/lang/String;)V");
    g->end = (*e)->GetMethodID(e, vc, "endDraw", "()V");
    g->status = (*e)->GetMethodID(e, ac, "setStatus", "(Ljava/lang/String;)V");
    g->completed = (*e)->GetMethodID(e, ac, "completed", "()V");
    g->timer = (*e)->GetMethodID(e, ac, "requestTimer", "(Z)V");
    g->allowFlash = (*e)->GetMethodID(e, ac, "allowFlash", "()Z");
    generate(g);
    status(e, g);
    return (jlong)(intptr_t)g;
}

FN(void, nFree)(JNIEnv *e, jobject self, jlong h) {
    (*e)->DeleteGlobalRef(e, GAME->act);
    (*e)->DeleteGlobalRef(e, GAME->view);
    free(GAME);
}

FN(jfloatArray, nColours)(JNIEnv *e, jobject self, jlong h) {
    jfloatArray a = (*e)->NewFloatArray(e, NCOL * 3);
    (*e)->SetFloatArrayRegion(e, a, 0, NCOL * 3, palette);
    return a;
}

FN(jfloat, nDensity)(JNIEnv *e, jobject self, jlong h, jint pw, jint ph) {
    int uw, uh, ox, oy;
    units(GAME, &uw, &uh, &ox, &oy);
    float dx = (float)pw / (uw * TILE), dy = (float)ph / (uh * TILE), d = dx < dy ? dx : dy;
    return d > 0 ? d : 1;
}

FN(void, nResize)(JNIEnv *e, jobject self, jlong h, jint ww, jint wh) {
    G *g = GAME;
    int uw, uh, offx, offy;
    units(g, &uw, &uh, &offx, &offy);
    g->ww = ww; g->wh = wh;
    g->s = ww / uw < wh / uh ? ww / uw : wh / uh;
    g->ox = (ww - g->s * uw) / 2 + offx * g->s;
    g->oy = (wh - g->s * uh) / 2 + offy * g->s;
    redraw(e, g);
}

static int cell(int v, int o, int s) {
    return v >= o ? (v - o) / s : -1 - (o - v - 1) / s;
}

FN(void, nKey)(JNIEnv *e, jobject self, jlong h, jint px, jint py, jint key) {
    G *g = GAME;
    if (g->s <= 0 || g->done || g->solved) return;
    int x = cell(px, g->ox, g->s), y = cell(py, g->oy, g->s), w = g->w;
    int in = x >= 0 && y >= 0 && x < w && y < g->h, i = y * w + x;
    if (g->kind == PATTERN) {
        if (key == LEFT_RELEASE) g->dragging = 0;
        if (key == LEFT_BUTTON && in) { g->dragging = 1; g->target = !g->cur[i]; }
        if ((key == LEFT_BUTTON || (key == LEFT_DRAG && g->dragging)) && in && g->cur[i] != g->target) {
            g->cur[i] = g->target;
            moved(e, g);
        }
        return;
    }
    if (key != LEFT_BUTTON) return;
    if (g->kind == FLIP && in) {
        flipAt(g, i);
        moved(e, g);
    } else if (g->kind == FIFTEEN && in) {
        int gap = 0;
        while (g->cur[gap]) gap++;
        int gx = gap % w, gy = gap / w;
        if ((gx == x) == (gy == y)) return;     /* not in the gap's row or column */
        int d = gx == x ? (y > gy ? w : -w) : (x > gx ? 1 : -1);
        for (int j = gap; j != i; j += d) { g->cur[j] = g->cur[j + d]; g->cur[j + d] = 0; }
        moved(e, g);
    } else if (g->kind == SIXTEEN) {
        if ((x == -1 || x == w) && y >= 0 && y < g->h) shift(g, 0, y, x < 0 ? 1 : -1);
        else if ((y == -1 || y == g->h) && x >= 0 && x < w) shift(g, 1, x, y < 0 ? 1 : -1);
        else return;
        moved(e, g);
    }
}

FN(void, nTimer)(JNIEnv *e, jobject self, jlong h) {
    G *g = GAME;
    if (!g->flash) return;
    if (++g->flash > FLASH) { g->flash = 0; timer(e, g, 0); }
    redraw(e, g);
}

FN(void, nSolve)(JNIEnv *e, jobject self, jlong h) {
    G *g = GAME;
    if (g->done || g->solved) return;
    if (g->kind == PATTERN) memcpy(g->cur, g->sol, g->n);
    else for (int i = 0; i < g->n; i++) g->cur[i] = g->kind == FLIP ? 0 : (i + 1) % (g->kind == FIFTEEN ? g->n : g->n + 1);
    g->solved = 1;
    redraw(e, g);
    status(e, g);
    /* JniGameActivity takes Flip's "Auto-solved." status as its completion; report the others */
    if (g->kind != FLIP) (*e)->CallVoidMethod(e, g->act, g->completed);
}

FN(void, nRestart)(JNIEnv *e, jobject self, jlong h) {
    G *g = GAME;
    if (g->flash) { g->flash = 0; timer(e, g, 0); }
    memcpy(g->cur, g->start, g->n);
    g->moves = g->done = g->solved = g->dragging = 0;
    redraw(e, g);
    status(e, g);
}

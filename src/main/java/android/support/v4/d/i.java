/*
 * Operations on an edge-glow effect held as a plain Object: g ignores the effect, and h drives an
 * EdgeEffect with it.
 */
package android.support.v4.d;

import android.graphics.Canvas;

interface i {
    void a(Object effect, int width, int height);

    boolean a(Object effect);

    boolean a(Object effect, float deltaDistance);

    boolean a(Object effect, Canvas canvas);

    void b(Object effect);

    boolean c(Object effect);
}

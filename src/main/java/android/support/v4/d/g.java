package android.support.v4.d;

import android.graphics.Canvas;

final class g implements i {
    g() {
    }

    @Override
    public final boolean a(Object effect, float deltaDistance) {
        return false;
    }

    @Override
    public final boolean a(Object effect, Canvas canvas) {
        return false;
    }

    @Override
    public final void a(Object effect, int width, int height) {
    }

    @Override
    public final void b(Object effect) {
    }

    @Override
    public final boolean c(Object effect) {
        return false;
    }

    @Override
    public final boolean a(Object effect) {
        // Always true, so callers treat every effect as already done and have nothing left to
        // animate.
        return true;
    }
}

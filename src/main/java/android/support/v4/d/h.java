/*
 * Passes each i operation on to a platform EdgeEffect by casting the untyped effect argument.
 * Passing any other object raises ClassCastException.
 */
package android.support.v4.d;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

final class h implements i {
    h() {
    }

    @Override
    public final boolean a(Object effect, float deltaDistance) {
        ((EdgeEffect) effect).onPull(deltaDistance);
        // This always returns true after a pull because onPull itself returns nothing.
        return true;
    }

    @Override
    public final boolean a(Object effect, Canvas canvas) {
        // The result is EdgeEffect's own draw result, which tells the caller whether another frame
        // is needed.
        return ((EdgeEffect) effect).draw(canvas);
    }

    @Override
    public final void a(Object effect, int width, int height) {
        ((EdgeEffect) effect).setSize(width, height);
    }

    @Override
    public final void b(Object effect) {
        ((EdgeEffect) effect).finish();
    }

    @Override
    public final boolean c(Object effect) {
        EdgeEffect edgeEffect = (EdgeEffect) effect;
        // Releasing first and then asking isFinished tells the caller, in one call, whether the
        // glow has already faded.
        edgeEffect.onRelease();
        return edgeEffect.isFinished();
    }

    @Override
    public final boolean a(Object effect) {
        return ((EdgeEffect) effect).isFinished();
    }
}

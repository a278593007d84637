package unnamed;

import android.view.MotionEvent;

import java.util.List;

/**
 * flutter/platform_views' touch, as its list: [viewId, downTime, eventTime, action, pointerCount,
 * pointer properties [id, toolType]..., pointer coords [orientation, pressure, size, toolMajor,
 * toolMinor, touchMajor, touchMinor, x, y]..., metaState, buttonState, xPrecision, yPrecision,
 * deviceId, edgeFlags, source, flags, motionEventId]. Lengths are in logical pixels.
 */
public final class ViewTouchEvent {
    public final int viewId;
    public final List<?> args;

    public ViewTouchEvent(List<?> args) {
        this.viewId = ((Number) args.get(0)).intValue();
        this.args = args;
    }

    private int integer(int index) {
        return ((Number) args.get(index)).intValue();
    }

    private float real(List<?> list, int index) {
        return ((Number) list.get(index)).floatValue();
    }

    /** The MotionEvent for the view, lengths scaled by density. */
    public MotionEvent toMotionEvent(float density) {
        int count = integer(4);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            List<?> p = (List<?>) ((List<?>) args.get(5)).get(i);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ((Number) p.get(0)).intValue();
            properties[i].toolType = ((Number) p.get(1)).intValue();
            List<?> c = (List<?>) ((List<?>) args.get(6)).get(i);
            MotionEvent.PointerCoords pc = coords[i] = new MotionEvent.PointerCoords();
            pc.orientation = real(c, 0);
            pc.pressure = real(c, 1);
            pc.size = real(c, 2);
            pc.toolMajor = real(c, 3) * density;
            pc.toolMinor = real(c, 4) * density;
            pc.touchMajor = real(c, 5) * density;
            pc.touchMinor = real(c, 6) * density;
            pc.x = real(c, 7) * density;
            pc.y = real(c, 8) * density;
        }
        return MotionEvent.obtain(((Number) args.get(1)).longValue(), ((Number) args.get(2)).longValue(), integer(3),
                count, properties, coords, integer(7), integer(8), real(args, 9), real(args, 10), integer(11),
                integer(12), integer(13), integer(14));
    }
}

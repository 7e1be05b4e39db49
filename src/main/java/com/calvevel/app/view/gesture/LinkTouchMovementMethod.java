/*
 * Keeps a TouchableSpan pressed and selected while a finger stays on it. LinkMovementMethod
 * handles the end of the gesture only when the gesture ends on that same span. findTouchedSpan
 * maps each touch point to a text offset and finds the span there. selectedSpan carries the
 * pressed span from the down event, through the moves, to the up or cancel event.
 */
package com.calvevel.app.view.gesture;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    /**
     * Set on the down event and cleared when the finger leaves the span or the gesture ends; null
     * means no span is pressed.
     */
    public TouchableSpan selectedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The pressed state follows the finger; the framework only gets the event once the gesture ends
        // on the pressed span.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectedSpan = findTouchedSpan(widget, buffer, event);

            if (selectedSpan != null) {
                selectedSpan.setPressed(true);

                Selection.setSelection(buffer,
                        buffer.getSpanStart(selectedSpan),
                        buffer.getSpanEnd(selectedSpan));

            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
            // Sliding off the span drops it for the rest of the gesture, so the later up event is
            // not passed on and no click fires.
            if (selectedSpan != null && touchedSpan != selectedSpan) {
                selectedSpan.setPressed(false);
                selectedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (selectedSpan != null) {
                selectedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            selectedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Every event is consumed, including events that hit no span.
        return true;
    }

    private boolean isWithinSpan(int off, Spannable buffer, Object span) {
        final int start = buffer.getSpanStart(span);
        final int end = buffer.getSpanEnd(span);
        return (off >= start && off <= end);
    }

    private TouchableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch coordinates are relative to the view, so padding is subtracted and scroll is added
        // to get layout coordinates; e.g. x 50 with 16 padding and no scroll gives 34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] touchedSpans = buffer.getSpans(off, off, TouchableSpan.class);

        // Only the first span found at the offset is used, and isWithinSpan counts the span's end
        // offset as inside it.
        if (touchedSpans.length > 0 && isWithinSpan(off, buffer, touchedSpans[0])) {
            return touchedSpans[0];
        }

        return null;
    }
}

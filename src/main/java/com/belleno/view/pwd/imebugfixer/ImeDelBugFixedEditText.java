/*
 * Routes backspace from the soft keyboard to a registered listener. The EditText wraps the input
 * connection it hands to the keyboard. The wrapper intercepts delete key-down events and
 * single-character backward deletions, and forwards everything else to the framework connection.
 */
package com.belleno.view.pwd.imebugfixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * Resolve the problem that the InputMethod has no onDeleteKeyEvent.
 *
 */
public class ImeDelBugFixedEditText extends EditText {
    /**
     * Null until setDelKeyEventListener is called; while it is null, delete events take the normal
     * editing path.
     */
    private OnDelKeyListener delKeyListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every keyboard session gets this wrapper, so key events and text deletions from the
        // input method pass through DelKeyInputConnection first.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(OnDelKeyListener delKeyEventListener) {
        this.delKeyListener = delKeyEventListener;
    }

    private class DelKeyInputConnection extends InputConnectionWrapper {
        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            boolean result = false;
            // Only the key-down of KEYCODE_DEL is consumed, giving one listener call per press;
            // the matching key-up still goes to super, and so does the key-down when no listener
            // is set.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && delKeyListener != null) {
                delKeyListener.onDelKey();
                result = true;
            } else {
                result = super.sendKeyEvent(event);
            }
            return result;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result = false;
            if (beforeLength == 1 && afterLength == 0) {
                // Turns a one-character deletion before the cursor into a synthetic DEL down/up
                // pair, so keyboards that delete through text still reach the listener in
                // sendKeyEvent; && skips the up event if the down returned false. Example: (1, 0)
                // calls onDelKey once, while (2, 0) or (1, 1) go unchanged to super.
                result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }

            return result;
        }
    }
    /**
     * Called once per backspace key-down; since that event is not passed on, the listener decides
     * what the delete does.
     */
    public interface OnDelKeyListener {
		void onDelKey();
    }
}

/*
 * Wraps one PopupWindow, created together with the instance, and forwards the show, dismiss and
 * state calls to it. Subclasses fill that window in their constructors through the popup field and
 * the BottomMenu helpers.
 */
package com.telbera.meshequ.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the bottom-sheet popups built in code. It holds the PopupWindow rather than being one:
 * the screens call showAtLocation(findViewById(..), ..), and with the generic findViewById of
 * newer Android versions that call would be ambiguous against PopupWindow's
 * showAtLocation(IBinder, ..) overload. Only the PopupWindow calls the screens make are offered.
 */
abstract class BottomPopup {

    /**
     * Package-private and final so subclasses can hand it to BottomMenu.cancel and install; each
     * instance owns exactly one window.
     */
    final PopupWindow popup = new PopupWindow();

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    /** The window itself, for anything else. */
    public PopupWindow getPopupWindow() {
        return popup;
    }
}

/*
 * Turns a key listener into an Enter callback. Subclasses implement onEnter, which runs once per
 * Enter press on its down event; other keys pass through unhandled.
 */
package com.lanronex.amazonfresh.listeners;

import android.view.KeyEvent;
import android.view.View;

public abstract class EnterKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                onEnter();
                handled = true;
            }
        }
        return handled;
    }

    public abstract void onEnter();

}

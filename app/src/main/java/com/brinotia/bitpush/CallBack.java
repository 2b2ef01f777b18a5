package com.brinotia.bitpush;

/**
 * Result callback of the app's dialogs and adapters; each caller passes its own arguments.
 */
public interface CallBack {
    void callBack(Object... os);
}

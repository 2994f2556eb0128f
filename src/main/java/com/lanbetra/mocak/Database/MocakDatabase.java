/*
 * Base for the table wrappers: it takes the content resolver from the given context, and each
 * subclass constructor sets contentUri to its own table path before any call uses it.
 */
package com.lanbetra.mocak.Database;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

abstract public class MocakDatabase {

    protected Uri contentUri;

    protected ContentResolver resolver;

    public MocakDatabase(Context c) {
        resolver = c.getContentResolver();
    }
}

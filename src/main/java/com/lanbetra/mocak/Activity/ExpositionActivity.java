/*
 * A minimal activity that only calls the superclass onCreate and sets no layout.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.os.Bundle;

public class ExpositionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

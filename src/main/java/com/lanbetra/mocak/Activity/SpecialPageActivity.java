/*
 * Shows the special_page_activity layout and adds no behaviour of its own beyond it.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanbetra.mocak.R;

public class SpecialPageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_page_activity);
    }
}

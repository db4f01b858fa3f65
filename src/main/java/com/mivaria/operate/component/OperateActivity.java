/*
 * Builds a bare FrameLayout as its content. Only on a fresh start, it creates the fragment whose
 * class name the intent carries and gives it all of the intent's extras.
 */
package com.mivaria.operate.component;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.HtmlFragment;

/**
 * Hosts the fragment class named in its intent, with the intent's extras as arguments.
 */
public class OperateActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // After recreation the fragment manager restores the old fragment into the same fixed
        // container id, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(HtmlFragment.EXTRA_FRAGMENT),
                    getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }
}

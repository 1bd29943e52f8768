package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

/**
 * Base of the secondary screens. Their layouts include the shared title bar (layout title_bar).
 */
public class BaseActivity extends Activity {

    /** Colours the title bar, sets a non-null title and makes its back button work. */
    protected void init(String title) {
        findViewById(R.id.titleLayout).setBackgroundColor(MainActivity.selectColor);
        if (title != null) {
            ((TextView) findViewById(R.id.titleText)).setText(title);
        }
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SystemUtil.initSystemBar(this);
    }
}

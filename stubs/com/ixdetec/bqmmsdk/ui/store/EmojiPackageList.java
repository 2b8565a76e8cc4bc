// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): the
// emoji store. There is no emoji server, so it is a plain screen listing the unicode emoji that
// the emoji panel offers. Needs an <activity> entry in the manifest.
package com.ixdetec.bqmmsdk.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;

public class EmojiPackageList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("表情");
        String[] emoji = new String[BQMMKeyboard.EMOJI_CODE_POINTS.length];
        for (int i = 0; i < emoji.length; i++) {
            emoji[i] = new String(Character.toChars(BQMMKeyboard.EMOJI_CODE_POINTS[i]));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emoji));
        setContentView(list);
    }
}

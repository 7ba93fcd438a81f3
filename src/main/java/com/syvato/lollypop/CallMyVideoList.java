/*
 * Shows eight fixed rows and passes the tapped row to WebPlayActivity only through the static
 * Config.playwebvideo. The field must be set before startActivity, because WebPlayActivity reads
 * it when it is set up.
 */
package com.syvato.lollypop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the eight videos that WebPlayActivity plays. Tapping Video n plays it.
 */
public class CallMyVideoList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        String[] videos = new String[8];
        for (int i = 0; i < videos.length; i++) {
            videos[i] = "Video " + (i + 1);
        }
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, videos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the 0-based position into the 1-based video number. Tapping the third row
                // (position 2) stores 3, which AppTest sees load Video%203.mp4.
                Config.playwebvideo = position + 1;
                startActivity(new Intent(CallMyVideoList.this, WebPlayActivity.class));
            }
        });
    }
}

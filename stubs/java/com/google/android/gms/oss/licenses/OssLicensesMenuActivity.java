/*
 * Plain stand-in for com.google.android.gms:play-services-oss-licenses, which is not published as a
 * Maven artifact on Maven Central. Only what the app calls: an Activity opened with the "title"
 * extra. It shows that title over a plain list of the open source libraries the app uses.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {

    private static final String[] LIBRARIES = {
            "AndroidX (Apache License 2.0)",
            "Material Components for Android (Apache License 2.0)",
            "Firebase Cloud Messaging (Apache License 2.0)",
            "OkHttp (Apache License 2.0)",
            "Gson (Apache License 2.0)",
            "EventBus (Apache License 2.0)",
            "RxJava / RxAndroid (Apache License 2.0)",
            "Glide (BSD, part MIT and Apache License 2.0)",
            "PhotoView (Apache License 2.0)",
            "AndroidSwipeLayout (MIT License)",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        setTitle(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(20);
        layout.addView(titleView);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        layout.addView(listView);

        setContentView(layout);
    }
}

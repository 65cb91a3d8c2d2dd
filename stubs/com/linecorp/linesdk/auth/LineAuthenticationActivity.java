// Stand-in for the LINE SDK's sign-in screen (not served here): no LINE server is reached; it
// returns at once with a stand-in account for the channel (an id and a name, no token).
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID);
        Intent data = new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, "line-stand-in-" + channelId)
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "LINE stand-in");
        setResult(RESULT_OK, data);
        finish();
    }
}

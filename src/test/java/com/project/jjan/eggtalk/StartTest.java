/*
 * Checks the list on first launch with nothing stored: it holds a single room, the guide room,
 * showing eight new messages.
 */
package com.project.jjan.eggtalk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.eggtalk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallListsTheGuideRoomWithEightNewMessages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.rvKakaoRoomList);
        assertEquals(1, list.getAdapter().getItemCount());
        // setup() has already laid the list out, so the one row is its first child.
        View row = list.getChildAt(0);
        assertEquals("앱 사용 전에 읽어보세요!", ((TextView) row.findViewById(R.id.tvRoomName)).getText().toString());
        assertEquals("8", ((TextView) row.findViewById(R.id.tvNewCount)).getText().toString());
    }
}

package com.welvitor.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.illegal.IllegalActivity;
import com.welvitor.ui.home.illegal.IllegalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IllegalTest {

    @Test
    public void anIllegalActOpensItsDetail() {
        Activity list = Robolectric.buildActivity(IllegalActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        assertEquals(3, listView.getAdapter().getCount());

        listView.performItemClick(null, 2, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(IllegalDetailActivity.class, intent).setup().get();
        assertEquals("龙江河", ((TextView) detail.findViewById(R.id.river_name_text)).getText().toString());
        assertEquals("江苏省南京市鼓楼区沅江路62号",
                ((TextView) detail.findViewById(R.id.location_text)).getText().toString());
        ImageView state = detail.findViewById(R.id.state_image);
        assertEquals(R.drawable.illegal_process_icon, shadowOf(state.getDrawable()).getCreatedFromResId());
    }
}

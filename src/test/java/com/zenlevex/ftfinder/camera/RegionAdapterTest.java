/*
 * Binds two IdNameItem regions through RegionAdapter into a RecyclerView in a bare activity and
 * checks that each row shows its name in R.id.name.
 */
package com.zenlevex.ftfinder.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.adapter.RegionAdapter;
import com.zenlevex.ftfinder.bean.IdNameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * RegionAdapter is used by no screen: this is its example, a list of regions.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionAdapterTest {
    @Test
    public void bindsRegionNamesIntoItemListRegion() {
        List<IdNameItem> regions = new ArrayList<>();
        for (String name : new String[] {"北京", "上海"}) {
            IdNameItem item = new IdNameItem();
            // The id is the list's size before adding, so the two regions get ids 0 and 1.
            item.setId((long) regions.size());
            item.setName(name);
            regions.add(item);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RegionAdapter(regions));
        activity.setContentView(list);
        // Idling runs the layout pass that creates the rows, so both children exist before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        // The second row shows the second name, so rows follow the list's order.
        assertEquals("上海", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }
}

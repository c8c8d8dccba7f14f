package com.zenlevex.ftfinder.adapter;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.IdNameItem;

import java.util.List;

public class RegionAdapter extends com.a.a.a.a.a_2 {
    public RegionAdapter(List<IdNameItem> data) {
        super(R.layout.item_list_region, data);
    }

    /**
     * Puts the item's name into the R.id.name view.
     */
    protected void convertRegion(com.a.a.a.a.b helper, IdNameItem item) {
        helper.a(R.id.name, item.getName());
    }

    @Override
    protected void b(com.a.a.a.a.b helper, Object item) {
        convertRegion(helper, (IdNameItem) item);
    }
}

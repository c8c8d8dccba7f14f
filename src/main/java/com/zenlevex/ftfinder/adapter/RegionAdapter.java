/*
 * Shows a list of IdNameItem entries in the item_list_region layout, writing each item's name into
 * the R.id.name view.
 */
package com.zenlevex.ftfinder.adapter;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.IdNameItem;

import java.util.List;

public class RegionAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {
    public RegionAdapter(List<IdNameItem> data) {
        super(R.layout.item_list_region, data);
    }

    protected void convertRegion(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, IdNameItem item) {
        helper.setText(R.id.name, item.getName());
    }

    @Override
    protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, Object item) {
        convertRegion(helper, (IdNameItem) item);
    }
}

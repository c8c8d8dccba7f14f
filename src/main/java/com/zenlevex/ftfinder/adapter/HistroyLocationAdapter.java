/*
 * Lists up to three recent positions of a device as a timeline with one selected entry. The
 * constructor requests positions from FinderApi, and its callback parses the JSON array into
 * TrackPoints, marking the first one as selected. Binding draws each row, showing the date only
 * where it changes and hiding the dotted line on the last row. Clicking a row makes it the only
 * selected one and reports its point through OnLocationSelectedListener. That listener also
 * receives the selected point whenever a holder is created.
 */
package com.zenlevex.ftfinder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.bean.TrackPoint;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史轨迹列表
 */

public class HistroyLocationAdapter extends RecyclerView.Adapter<HistroyLocationAdapter.HistroyLocationViewHolder> {

    /**
     * Filled only by the query callback. Until the callback arrives the list is empty, so no rows
     * are shown.
     */
    private List<TrackPoint> locations = new ArrayList<>();

    /**
     * true-选中
     * false-未选中
     */
    private List<Boolean> selected = new ArrayList<>();

    /**
     * Called with the chosen point on each click and on each holder creation, so it must not be
     * null.
     */
    private OnLocationSelectedListener listener;

    private Context context;

    public HistroyLocationAdapter(Context context, DeviceInfo deviceInfo, OnLocationSelectedListener listener) {
        this.listener = listener;
        this.context = context;
        // The callback reads at most three entries, however many come back.
        FinderApi.getInstance(context).queryPositionInfo(deviceInfo.getSn(), 0, 3,
                (int code, String[] result) -> {
                    // A nonzero code is an error, and result[0] is shown as the toast text.
                    if (code != 0) {
                        ToastUtils.showToast(context, result[0]);
                    } else {
                        String jsonStr = result[0];
                        // An empty body or the text "null" leaves the list empty.
                        if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("null")) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsonStr);
                                // len is the smaller of 3 and the array length. For example, five
                                // entries keep the first three, and two entries keep both.
                                int len = 3;
                                if (jsonArray.length() < len) {
                                    len = jsonArray.length();
                                }
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    TrackPoint point = new TrackPoint();
                                    double latitude = jsonObject.getDouble("latitude");
                                    double longitude = jsonObject.getDouble("longitude");
                                    String report_time = jsonObject.getString("report_time");
                                    String addr = jsonObject.getString("address");
                                    // selected grows in step with locations, index for index, and
                                    // only index 0 is true.
                                    selected.add(i == 0);
                                    point.setDateTime(report_time);
                                    point.setX(latitude);
                                    point.setY(longitude);
                                    // Splits at the first "-" only. "A-B-C" gives the name "A" and
                                    // the address "B-C", and "A-" gives "A" and an empty address.
                                    if (addr.contains("-")) {
                                        String[] addrArr = addr.split("-", 2);
                                        if (addrArr.length > 1) {
                                            point.setName(addrArr[0]);
                                            point.setAddress(addrArr[1]);
                                        }
                                    } else {
                                        // Without a "-", the name stays unset, and the null-like
                                        // texts become the err_get_address string.
                                        if (addr.equals("") || addr.equals("null") || addr.equals("(null)")) {
                                            addr = context.getString(R.string.err_get_address);
                                        }
                                        point.setAddress(addr);
                                    }
                                    locations.add(point);
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Clears every flag except the one at position, passes that point to the listener, and then
     * redraws all rows.
     */
    private void selectLocation(int position) {
        for (int i = 0; i < getItemCount(); i++) {
            if (i != position) {
                selected.set(i, false);
            } else {
                selected.set(i, true);
                listener.onLocationSelected(locations.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public HistroyLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HistroyLocationViewHolder histroyLocationViewHolder, int position) {
        bindLocation(histroyLocationViewHolder, position);
    }

    public void bindLocation(HistroyLocationViewHolder histroyLocationViewHolder, int position) {
        // Skips positions beyond the loaded points, which leaves such a row unchanged.
        if (position < locations.size()) {
            TrackPoint point = locations.get(position);
            histroyLocationViewHolder.tvDeviceLocation.setText(point.getAddress());
            // A null name or time becomes an empty string on either side of the single space.
            String city = point.getName() != null ? point.getName() : "";
            String time = point.getTime() != null ? point.getTime() : "";
            histroyLocationViewHolder.tvLocationCity.setText(city + " " + time);

            // The date heading appears on the first row and on any row whose date differs from the
            // row above. Two points on the same day show the date once.
            if (position == 0 || !point.getDate().equals(locations.get(position - 1).getDate())) {
                histroyLocationViewHolder.tvDeviceLocationTime.setText(point.getDate());
            } else {
                histroyLocationViewHolder.tvDeviceLocationTime.setText("");
            }

            if (position == locations.size() - 1) {
                /**
                 * 虚线
                 */
                histroyLocationViewHolder.ivDotLine.setVisibility(View.GONE);
            } else {
                histroyLocationViewHolder.ivDotLine.setVisibility(View.VISIBLE);
            }

            // Drawn from the selected flag at this position. selectLocation keeps exactly one flag
            // true.
            if (selected.get(position)) {
                histroyLocationViewHolder.ivDeviceLocationSpot.setImageResource(R.mipmap.location_selected);
                histroyLocationViewHolder.tvDeviceLocation.setTextColor(context.getResources().getColor(R.color.location_selected));
            } else {
                histroyLocationViewHolder.ivDeviceLocationSpot.setImageResource(R.mipmap.location_unselected);
                histroyLocationViewHolder.tvDeviceLocation.setTextColor(context.getResources().getColor(R.color.text_222));
            }
            // The lambda captures this bind's position, and a rebind replaces the lambda, so a
            // recycled holder selects its current row.
            histroyLocationViewHolder.setClickListener(() -> {
                selectLocation(position);
            });
        }
    }

    public HistroyLocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_location, parent, false);
        HistroyLocationViewHolder historyLocationViewHolder = new HistroyLocationViewHolder(view);
        // Reports the selected point each time a holder is created. Holders are only created once
        // the list is non-empty, so one point is selected.
        listener.onLocationSelected(locations.get(selected.indexOf(true)));
        return historyLocationViewHolder;
    }

    /**
     * Static, so it holds no adapter reference. Clicks reach the adapter through the listener set
     * in bindLocation.
     */
    static class HistroyLocationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_device_location_time)
        TextView tvDeviceLocationTime;
        @BindView(R.id.iv_device_location_spot)
        ImageView ivDeviceLocationSpot;
        @BindView(R.id.tv_device_location)
        TextView tvDeviceLocation;
        @BindView(R.id.tv_location_city)
        TextView tvLocationCity;
        @BindView(R.id.iv_dotted_line)
        ImageView ivDotLine;

        private OnItemClickListener clickListener;

        HistroyLocationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }

        @OnClick(R.id.rv_item_location)
        void showLocation() {
            // Needs bindLocation to have set clickListener first.
            clickListener.onItemClick();
        }

        interface OnItemClickListener {
            void onItemClick();
        }
    }

    /**
     * Receives the TrackPoint that has just become selected.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(TrackPoint point);
    }
}

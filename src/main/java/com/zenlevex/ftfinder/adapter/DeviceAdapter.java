/*
 * Shows the device list in a RecyclerView backed by DeviceCache. The list reference is taken once
 * in the constructor, while getItemCount reads the cache's remote count on every call. bindDevice
 * paints each row from a DeviceInfo: the icon, the text colors, a shortened address, and a battery
 * view shown only for connected non-phone devices. Each holder keeps its position, so its three
 * click handlers can pass that device to the center, info or location activity.
 */
package com.zenlevex.ftfinder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.ui.activity.DeviceCenterActivity;
import com.zenlevex.ftfinder.ui.activity.DeviceInfoActivity;
import com.zenlevex.ftfinder.ui.activity.DeviceLocationActivity;
import com.zenlevex.ftfinder.ui.view.BatteryView;
import com.zenlevex.ftfinder.util.BitmapUtils;

import java.util.List;

/**
 * 设备列表
 * <p>
 * - "虚拟的"手机移动设备特殊处理
 * - 点击跳转使用ViewHolder中的Context
 */

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * Taken from DeviceCache once. Rows read from it by adapter position.
     */
    private List<DeviceInfo> devices;
    /**
     * Replaced by each newly inflated item's context in createDeviceViewHolder, and used for
     * resources in bindDevice.
     */
    private Context context;
    /**
     * Used only to post notifyDataSetChanged onto the view's queue.
     */
    private RecyclerView recyclerView;

    public DeviceAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.devices = DeviceCache.getInstance().getDevices();
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // The row count is DeviceCache's remote count. bindDevice indexes devices with each
        // position below it.
        return DeviceCache.getInstance().getRemoteCount();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position) {
        bindDevice(deviceViewHolder, position);
    }

    public void bindDevice(DeviceViewHolder deviceViewHolder, int position) {
        DeviceInfo device = devices.get(position);
        String deviceType = device.getUse_type();
        boolean connected = device.isConnected();
        // Decoded from the device's stored image data and passed to getDeviceIcon along with the
        // type and connection state.
        Bitmap bmp = BitmapUtils.base64ToBitmap(device.getFiles());
        // Stored so that the holder's click handlers look up the same device this row shows.
        deviceViewHolder.setPosition(position);
        deviceViewHolder.tvDeviceName.setText(device.getDevice_name());
        deviceViewHolder.ivDeviceImg.setImageBitmap(
                BitmapUtils.getDeviceIcon(context, deviceType, connected, bmp));
        // Entries of the "手机" (phone) type always get the connected look. Other devices get it
        // only when isConnected() is true.
        if (deviceType.equals("手机") || connected) {
            deviceViewHolder.ivDeviceLocation.setImageResource(R.mipmap.location_connected);
            deviceViewHolder.tvDeviceName.setTextColor(context.getResources().getColor(R.color.text_333));
            deviceViewHolder.tvDeviceRoughLocation.setTextColor(context.getResources().getColor(R.color.text_333));
        } else {
            deviceViewHolder.ivDeviceLocation.setImageResource(R.mipmap.location_unconnected);
            deviceViewHolder.tvDeviceName.setTextColor(context.getResources().getColor(R.color.text_ccc));
            deviceViewHolder.tvDeviceRoughLocation.setTextColor(context.getResources().getColor(R.color.text_ccc));
        }
        String address = device.getAddress();
        // A missing address arrives as null, an empty string, or the text "null" or "(null)". All
        // of these show the err_get_address string.
        if (address == null || address.equals("") || address.equals("null") || address.equals("(null)")) {
            deviceViewHolder.tvDeviceRoughLocation.setText(context.getString(R.string.err_get_address));
        } else {
            // Only the part after the first "-" is shown. For example, "A-B-C" shows "B". An address
            // with nothing after its "-", such as "A-", is shown whole.
            if (address.contains("-")) {
                String[] addrArry = address.split("-");
                if (addrArry.length > 1)
                    deviceViewHolder.tvDeviceRoughLocation.setText(addrArry[1]);
                else
                    deviceViewHolder.tvDeviceRoughLocation.setText(address);
            } else
                deviceViewHolder.tvDeviceRoughLocation.setText(address);
        }

        // The battery is shown only for non-phone devices that ConnectionManager reports as
        // connected by serial number. This check is separate from device.isConnected(), which sets
        // the colors above.
        if (!device.getUse_type().equals("手机")) {
            if (ConnectionManager.getInstance(context).isConnected(device.getSn())) {
                deviceViewHolder.batteryView.setVisibility(View.VISIBLE);
                deviceViewHolder.batteryView.setPower(device.getPower());
            } else {
                deviceViewHolder.batteryView.setVisibility(View.GONE);
            }
        } else {
            deviceViewHolder.batteryView.setVisibility(View.GONE);
        }
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_device, parent, false);
        // Keeps the adapter's context matched to the inflated view, so bindDevice uses the
        // RecyclerView's context.
        this.context = view.getContext();
        return new DeviceViewHolder(view);
    }

    public void notifyDataSetChangedLater(){
        // Posts to the view's message queue, so the refresh runs later on the main thread. This
        // lets callers use it from another thread or during a layout pass.
        this.recyclerView.post(this::notifyDataSetChanged);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bindDevice. The click handlers use it to index devices.
         */
        int position;
        Context context;
        @BindView(R.id.iv_device_img)
        ImageView ivDeviceImg;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.iv_device_location)
        ImageView ivDeviceLocation;
        @BindView(R.id.tv_device_rough_location)
        TextView tvDeviceRoughLocation;
        @BindView(R.id.battery_view)
        BatteryView batteryView;
        @BindView(R.id.iv_device_more)
        ImageView ivDeviceMore;

        DeviceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @OnClick(R.id.item_device)
        void gotoDeviceCenter() {
            // Passes the whole DeviceInfo as a Serializable extra under the bundle_key_device
            // string key.
            DeviceInfo device = devices.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable(context.getString(R.string.bundle_key_device), device);
            Intent intent = new Intent(context, DeviceCenterActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        @OnClick(R.id.iv_device_more)
        void gotoDeviceInfo() {
            DeviceInfo device = devices.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable(context.getString(R.string.bundle_key_device), device);
            Intent intent = new Intent(context, DeviceInfoActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        @OnClick(R.id.iv_device_location)
        void gotoDeviceLocation() {
            DeviceInfo device = devices.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable(context.getString(R.string.bundle_key_device), device);
            Intent intent = new Intent(context, DeviceLocationActivity.class);
            intent.putExtras(bundle);
            // Only the location screen also gets the share flag set to true.
            intent.putExtra("share", true);
            context.startActivity(intent);
        }
    }
}

/*
 * Shows a list of devices in a two-column grid, or an empty layout instead, with title icons for
 * adding a device and editing the account. A presenter created in onCreateView drives the state.
 * The fragment asks it to checkUpdate when it becomes visible or on pull-to-refresh, and the
 * presenter calls back through the MainView methods. showDeviceList and finishRefresh move their
 * work to the UI thread, so the presenter may call them from any thread.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.adapter.DeviceAdapter;
import com.zenlevex.ftfinder.contract.MainContract;
import com.zenlevex.ftfinder.presenter.MainPresenterImpl;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.ui.activity.AccountActivity;
import com.zenlevex.ftfinder.ui.activity.WebActivity;
import com.zenlevex.ftfinder.ui.view.SpacingDecoration;

public class DeviceFragment extends LazyFragment implements MainContract.MainView {
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.layout_zero_device)
    LinearLayout layoutZero;
    @BindView(R.id.btn_add_device)
    Button btnAddDevice;
    @BindView(R.id.iv_add_device)
    ImageView ivAddDevice;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.iv_user_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_buy_device)
    TextView tvBuyDevice;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created once together with the root view, and null until onCreateView has run, which is why
     * onDestroy checks it.
     */
    private MainContract.MainPresenter presenter;
    private DeviceAdapter adapter;

    /**
     * Must run after ButterKnife has bound rvDevice and swipeRefreshLayout, and runs once per
     * fragment instance, so the item decoration is added only once.
     */
    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);

        adapter = new DeviceAdapter(getActivity(), rvDevice);
        rvDevice.setLayoutManager(layoutManager);
        rvDevice.setAdapter(adapter);
        rvDevice.addItemDecoration(new SpacingDecoration(BitmapUtils.dpToPx(getActivity(), 10.0F)));
        // Tells RecyclerView that its own size does not depend on adapter content, so data changes
        // do not force the parent to lay it out again.
        rvDevice.setHasFixedSize(true);
        // Pull-to-refresh only asks the presenter to check again; the spinner is stopped later in
        // finishRefresh.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    /**
     * Reached only through showDeviceList on the UI thread. It hides the empty layout before the
     * adapter redraws.
     */
    private void refreshList() {
        showEmptyLayout(false);

        adapter.notifyDataSetChangedLater();
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The Handler is tied to the calling thread's looper, so checkUpdate runs after the refresh
     * listener has returned rather than inside it.
     */
    private void onRefresh() {
        new Handler().post(() -> loadData());
    }

    private void loadData() {
        presenter.checkUpdate();
    }

    /**
     * Signed out: refresh, add icon and avatar are disabled or hidden and only the empty
     * layout is shown.
     */
    @Override
    public void showSignedOutState() {
        // Disabling the refresh layout also blocks the pull gesture, so no refresh can start while
        // signed out.
        swipeRefreshLayout.setEnabled(false);
        ivAddDevice.setVisibility(View.GONE);
        ivAvatar.setVisibility(View.GONE);
        showEmptyLayout(true);
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        // A null bitmap falls back to the bundled default avatar, so the circle crop always gets
        // an image.
        if (bitmap == null) {
            bitmap = BitmapUtils.getBitmapFromResource(getActivity(), R.mipmap.default_avatar);
        }

        ivAvatar.setImageBitmap(BitmapUtils.toCircleBitmap(bitmap));
    }

    @Override
    public void showEmptyLayout(boolean empty) {
        if (empty) {
            layoutZero.setVisibility(View.VISIBLE);
            rvDevice.setVisibility(View.GONE);
        } else {
            layoutZero.setVisibility(View.GONE);
            rvDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both add controls share this handler, and the presenter decides what a tap leads to.
     */
    @OnClick({R.id.btn_add_device, R.id.iv_add_device})
    void addDevice() {
        presenter.onDeviceClick();
    }

    /**
     * It leaves the empty layout as it is; switching between list and empty layout is left to
     * showEmptyLayout and showDeviceList.
     */
    @Override
    public void showSignedInState() {
        // This is the opposite of showSignedOutState: it enables refresh and shows the title icons
        // again.
        swipeRefreshLayout.setEnabled(true);
        ivAddDevice.setVisibility(View.VISIBLE);
        ivAvatar.setVisibility(View.VISIBLE);
    }

    /**
     * Every visible report from the lazy base triggers a new check, so the list is refreshed each
     * time the tab is shown. Hidden reports do nothing here.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            presenter.checkUpdate();
        }
    }

    @OnClick(R.id.tv_buy_device)
    void buyDevice() {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, "https://www.xiaomiyoupin.com/detail?gid=112491");
        startActivity(intent);
    }

    @Override
    public void showDeviceList() {
        // runOnUiThread runs at once on the UI thread and posts otherwise. getActivity() must be
        // non-null, that is, the fragment must still be attached when the presenter calls back.
        getActivity().runOnUiThread(() -> refreshList());
    }

    @Override
    public void finishRefresh() {
        getActivity().runOnUiThread(() -> stopRefreshing());
    }

    @OnClick(R.id.iv_user_avatar)
    void editUserInfo() {
        startActivity(new Intent(getActivity(), AccountActivity.class));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view re-creation, so binding, presenter creation and list setup happen
        // once per fragment instance. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_device, container, false);

            ButterKnife.bind(this, rootView);
            presenter = new MainPresenterImpl(getActivity());
            // The presenter gets its view here, before any visibility callback can ask it to
            // checkUpdate.
            presenter.attachView(this);
            initRecyclerView();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null if no view was ever created, so this guard avoids unregistering a
        // receiver that was never set up.
        if (presenter != null) {
            presenter.unregisterReceiver();
        }
    }
}

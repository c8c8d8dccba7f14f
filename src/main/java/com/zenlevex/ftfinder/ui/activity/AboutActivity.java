/*
 * Shows the app version name and offers a help screen and an update check. The check asks
 * FinderApi for the latest version. If the server's version is newer, its download link is opened
 * with ACTION_VIEW, or an app-store hint is shown when there is no link. Otherwise a toast says
 * the app is current, or shows the server's error message.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.AppVersion;
import com.zenlevex.ftfinder.util.ToastUtils;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        String version = AppVersion.getVersionName(this);
        // An empty version name leaves the label blank. Otherwise it gets a "V" prefix, so "1.2.0"
        // shows as "V1.2.0".
        tvVersion.setText(version.equals("") ? "" : "V" + version);
    }

    @OnClick(R.id.layout_update)
    void update() {
        FinderApi.getInstance(context).getAppVersion((code, data) -> handleUpdateResult(code, data));
    }

    @OnClick(R.id.layout_help)
    void help() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * On success, data[0] is the latest version and data[2] the download URL, and data[1] is not
     * read. On failure, data[0] is the message.
     */
    private void handleUpdateResult(int code, String[] data) {
        if (code == 0) {
            String version = data[0];
            String download = data[2];
            boolean newer = AppVersion.isNewerVersion(this.context, version);

            if (newer) {
                // A null or empty URL falls back to the app-store toast.
                if (download != null && !download.equals("")) {
                    Uri uri = Uri.parse(download);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this.context, getString(R.string.go_app_store_tip));
                }
            } else {
                ToastUtils.showToast(this.context, getString(R.string.newest_version_tip));
            }

        } else {
            ToastUtils.showToast(this.context, data[0]);
        }
    }
}

package com.allanor.assessment.activity;

import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ParamMap;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

/**
 * 关于：应用名称和版本号
 */
@Layout(R.layout.activity_about_apply)
@StartBar(true)
public class AboutApplyActivity extends BaseActivity {

    @Override
    public void initViews() {
        setTitle("关于");
        TextView nameText = findLayoutId(R.id.about_app_name);
        TextView versionText = findLayoutId(R.id.about_version);
        nameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        String versionName = AppUtils.getVersionName(this);
        versionText.setText("版本 " + (versionName == null ? "" : versionName));
    }

    @Override
    public void initData(ParamMap params) {
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View view) {
    }
}

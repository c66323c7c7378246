/*
 * Test screen for opening pages in WebViewActivity and for switching between the test and
 * production domains. Each button in onViewClick passes a "url" in a ParamMap: a typed address, a
 * bundled asset or a fixed address, and one entry also sets "zoom". The switch shows the
 * "isTestDomain" preference. Changing it logs out, clears all preferences except "oldVersion", and
 * stores the new choice.
 */
package com.allanor.assessment.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import app.account.UserSession;
import app.thread.ThreadUtils;
import app.util.ParamMap;
import app.util.PrefsHelper;
import app.util.StringUtils;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.view.ClearEditText;
import com.allanor.assessment.web.WebViewActivity;

/**
 * H5界面
 */

@Layout(R.layout.fragment_index)
@StartBar(true)
public class TestWebviewActivity extends BaseActivity {

    public EditText urlInput;

    @Override
    public void initData(ParamMap data) {

    }

    @Override
    public void initViews() {
        setTitle("H5测试");
        findLayoutId(R.id.text_id, true);
        findLayoutId(R.id.html_btn, true);
        findLayoutId(R.id.btn1, true);
        findLayoutId(R.id.btn2, true);
        findLayoutId(R.id.nav_left_img, true);
        Switch changeDomainSwitch = findLayoutId(R.id.change_domain);
        // The preference defaults to true, so when it is unset the switch starts on the test
        // domain.
        boolean isTestDomain = PrefsHelper.getInstance().getBoolean("isTestDomain", true);
        changeDomainSwitch.setChecked(isTestDomain);
        changeDomainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The reset runs through ThreadUtils.execute, and finish is called before it, so
                // the screen closes while preferences are being reset.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        //保留上次版本号
                        String oldVersion = PrefsHelper.getInstance().getString("oldVersion", "");
                        UserSession.getInstance().logout();
                        PrefsHelper.getInstance().clear();
                        PrefsHelper.getInstance().putString("oldVersion", oldVersion);
                        // The domain flag is written after clear, because clear would otherwise
                        // erase it.
                        if (isChecked) {
                            toast("开  测试域名");
                            PrefsHelper.getInstance().putBoolean("isTestDomain", true);
                        } else {
                            toast("关  正式域名");
                            PrefsHelper.getInstance().putBoolean("isTestDomain", false);
                        }
                    }
                });
            }
        });
        // The cast expects the R.id.edit view to be a ClearEditText, which is kept as a plain
        // EditText.
        urlInput = (ClearEditText) findViewById(R.id.edit);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onViewClick(View view) {
        ParamMap param = null;
        switch (view.getId()) {
            case R.id.text_id:
                String url = urlInput.getText().toString().trim();
                // trim runs first, so an empty or whitespace-only entry only shows a toast and
                // opens nothing.
                if (StringUtils.isEmpty(url)) {
                    toast("url为空");
                    return;
                }
                param = new ParamMap();
                param.put("url", url);
                jump(WebViewActivity.class, param);
                break;
            case R.id.html_btn:
            		param = new ParamMap();
                param.put("url", "file:///android_asset/camera.html");
                jump(WebViewActivity.class, param);
                break;
            case R.id.btn1:
                    param = new ParamMap();
                    param.put("url", "http://203.0.113.10:8889/h5/program/#/android");
                    jump(WebViewActivity.class, param);
                break;
            case R.id.btn2:
                param = new ParamMap();
                param.put("url", "file:///android_asset/doc.html");
                // Only this entry sets "zoom", here to true.
                param.put("zoom", true);
                jump(WebViewActivity.class, param);
                break;
            case R.id.nav_left_img:
                finish();
                break;
        }
    }

}

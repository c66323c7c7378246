package com.allanor.assessment.activity;

import android.view.View;

import app.util.ParamMap;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

/**
 * 账号与安全：进入修改密码
 */
@Layout(R.layout.activity_account_safe)
@StartBar(true)
public class AccountAndSafeActivity extends BaseActivity {

    @Override
    public void initViews() {
        setTitle("账号与安全");
        findLayoutId(R.id.change_password, true);
    }

    @Override
    public void initData(ParamMap params) {
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.change_password) {
            jump(ConfirmAndChangePasswordActivity.class);
        }
    }
}

/*
 * Shows the logged-in user's profile from UserSession: the username, plus gender, user code,
 * organisation, phone number and email from the login bean's userInfo, with the back image closing
 * the screen.
 */
package com.allanor.assessment.activity;

import android.view.View;
import android.widget.TextView;

import app.account.UserSession;
import app.util.ParamMap;

import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;

@Layout(R.layout.activity_user_info)
@StartBar(true)
public class UserInfoActivity extends BaseActivity {

    @Override
    public void initData(ParamMap data) {

    }

    @Override
    public void initViews() {
        setTitle("个人信息");
        findLayoutId(R.id.nav_left_img, true);
        TextView username = findLayoutId(R.id.username);
        TextView gender = findLayoutId(R.id.gender);
        TextView userCode = findLayoutId(R.id.userCode);
        TextView orgName = findLayoutId(R.id.orgName);
        TextView phoneNumber = findLayoutId(R.id.phoneNumber);
        TextView email = findLayoutId(R.id.email);
        username.setText(UserSession.getInstance().getUsername());
        // These lines read getLoginBean().userInfo directly, so the screen expects a logged-in
        // session whose userInfo is filled in.
        gender.setText(UserSession.getInstance().getLoginBean().userInfo.gender);
        userCode.setText(UserSession.getInstance().getLoginBean().userInfo.userCode);
        orgName.setText(UserSession.getInstance().getLoginBean().userInfo.orgName);
        phoneNumber.setText(UserSession.getInstance().getLoginBean().userInfo.phoneNumber);
        email.setText(UserSession.getInstance().getLoginBean().userInfo.email);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onViewClick(View view) {
        // The back image is the only click handled here; other views are ignored.
        if (view.getId() == R.id.nav_left_img) {
            finish();
        }
    }

}

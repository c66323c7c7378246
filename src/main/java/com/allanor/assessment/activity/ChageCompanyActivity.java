package com.allanor.assessment.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.account.UserSession;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;
import app.util.ParamMap;
import app.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.bean.data.TenantsBean;
import com.allanor.assessment.bean.eventbus.ChangeCompanySuccess;
import com.allanor.assessment.bean.user.UserLoginBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换主体公司：列出/app/tenants，当前公司打勾；选另一家时由后台切换，回复的登录数据存入会话，
 * 然后发出ChangeCompanySuccess并关闭。
 */
@Layout(R.layout.activity_change_company)
@StartBar(true)
public class ChageCompanyActivity extends BaseActivity {

    public ListView listView;
    public List<TenantsBean> tenants = new ArrayList<>();
    /** Row of the session's company, -1 when it is not in the list. */
    public int currentIndex = -1;

    @Override
    public void initViews() {
        setTitle("切换主体公司");
        listView = findLayoutId(R.id.company_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> onCompanyPicked(position));
    }

    @Override
    public void initData(ParamMap params) {
        loadTenants();
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View view) {
    }

    public final void loadTenants() {
        dialogLoadingShow();
        HttpClient.post(AppPaths.buildAppUrl("/app/tenants"), new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                dialogLoadingDismiss();
                tenants = StringUtils.isEmpty(data) ? new ArrayList<>() : JSON.parseArray(data, TenantsBean.class);
                TenantsBean current = UserSession.getInstance().getCompanyInfo();
                List<String> names = new ArrayList<>();
                currentIndex = -1;
                for (int i = 0; i < tenants.size(); i++) {
                    names.add(tenants.get(i).tenantName);
                    if (current != null && current.id != null && current.id.equals(tenants.get(i).id)) {
                        currentIndex = i;
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(me, android.R.layout.simple_list_item_single_choice, names));
                markCurrent();
            }

            @Override
            public void onFailure(String msg) {
                dialogLoadingDismiss();
                toast(StringUtils.isEmpty(msg) ? "获取公司列表失败" : msg);
            }
        });
    }

    private void markCurrent() {
        if (currentIndex >= 0) {
            listView.setItemChecked(currentIndex, true);
        } else {
            listView.clearChoices();
        }
    }

    /** Picking the current company changes nothing. */
    public final void onCompanyPicked(int position) {
        if (position == currentIndex) {
            return;
        }
        TenantsBean tenant = tenants.get(position);
        dialogLoadingShow();
        HashMap<String, String> params = new HashMap<>();
        params.put("tenantId", tenant.id);
        HttpClient.postWithParams(AppPaths.buildAppUrl("/app/changeTenant"), params, new SimpleCallback() {
            @Override
            public void onSuccess(String data) {
                dialogLoadingDismiss();
                // The reply is login data for the new company; fields it leaves out are kept.
                UserLoginBean loginBean = StringUtils.isEmpty(data)
                        ? new UserLoginBean() : JSON.parseObject(data, UserLoginBean.class);
                loginBean.companyInfo = tenant;
                UserSession.mergeLoginBean(loginBean);
                toast("切换成功");
                EventBus.getDefault().post(new ChangeCompanySuccess());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dialogLoadingDismiss();
                markCurrent();
                toast(StringUtils.isEmpty(msg) ? "切换失败" : msg);
            }
        });
    }
}

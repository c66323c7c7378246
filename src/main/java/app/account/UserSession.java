/*
 * Keeps the current login as one process-wide UserLoginBean and mirrors it into PrefsHelper, so a
 * session survives restarts. The singleton's constructor reloads it from the "loginData" JSON.
 * setLoginBean and mergeLoginBean replace it and write it back, along with the "account" and
 * "companyInfo" copies. The getters read from it and fall back to null or an empty string. logout
 * wipes preferences except a few kept keys, clears the web cache, drops the bean and posts
 * QuitLoginSuccess on the default EventBus.
 */
package app.account;

import app.util.CommonUtils;
import app.util.PrefsHelper;
import app.util.ValidationUtils;

import com.alibaba.fastjson.JSON;

import com.allanor.assessment.app.AppContext;
import com.allanor.assessment.bean.data.TenantsBean;
import com.allanor.assessment.bean.eventbus.QuitLoginSuccess;
import com.allanor.assessment.bean.user.UserInfoBean;
import com.allanor.assessment.bean.user.UserLoginBean;

import org.greenrobot.eventbus.EventBus;

public class UserSession {
    public UserSession() {
        loadLoginBean();

    }


    /**
     * Null means logged out; the methods here replace it as a whole rather than editing it field
     * by field.
     */
    public UserLoginBean loginBean;

    /**
     * Holder whose static field builds the singleton when the holder class is first initialized,
     * which also runs loadLoginBean once.
     */
    public static class SessionHolder {

        public final static UserSession instance = new UserSession();
        /**
         * 获取单例
         */
        public static UserSession getInstance() {
            return SessionHolder.instance;
        }

    }

    /**
     * Drops only the in-memory bean; the saved "loginData" stays, so a later loadLoginBean can
     * restore it.
     */
    public static void clear() {
        UserSession.getInstance().loginBean = null;
    }

    public static UserSession getInstance() {
        return SessionHolder.getInstance();
    }

    /**
     * A non-null bean becomes the session and is saved at once. Null does not log out but re-reads
     * preferences, and when nothing is stored the current bean is left as it is.
     */
    public static void setLoginBean(final UserLoginBean bean) {
        if (bean != null) {
            getInstance().loginBean = bean;
            getInstance().saveLoginBean();
        } else {
            getInstance().loadLoginBean();
        }
    }

    /**
     * Fills each null or empty field of the incoming bean from the current session. A partial bean
     * carrying only a new authorization therefore keeps the existing userInfo, companyInfo,
     * refreshToken and loginName. The current session must hold a bean here, since its fields are
     * read directly. The merged bean then replaces the session and is saved.
     */
    public static void mergeLoginBean(UserLoginBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.userInfo == null) {
            bean.userInfo = getInstance().loginBean.userInfo;
        }
        if (bean.companyInfo == null) {
            bean.companyInfo = getInstance().loginBean.companyInfo;
        }
        if (ValidationUtils.isEmpty(bean.authorization)) {
            bean.authorization = getInstance().loginBean.authorization;
        }
        if (ValidationUtils.isEmpty(bean.refreshToken)) {
            bean.refreshToken = getInstance().loginBean.refreshToken;
        }
        if (ValidationUtils.isEmpty(bean.loginName)) {
            bean.loginName = getInstance().loginBean.loginName;
        }
        clear();
        setLoginBean(bean);
    }

    public void logout() {
        // Read first so they can be written back after the preferences are cleared below.
        String mLoginName = PrefsHelper.getInstance().getString("account", "");
        String mCompanyInfo = PrefsHelper.getInstance().getString("companyInfo", "");
        String mOldVersion = PrefsHelper.getInstance().getString("oldVersion","");
        try {
            PrefsHelper.getInstance().clear();
            CommonUtils.clearWebCache(AppContext.getInstance());
            if (ValidationUtils.isNotEmpty(mLoginName)) {
                PrefsHelper.getInstance().putString("account", mLoginName);
            }
            if (ValidationUtils.isNotEmpty(mCompanyInfo)) {
                PrefsHelper.getInstance().putString("companyInfo", mCompanyInfo);
            }
        } catch (Exception e) {
            // If clearing or the cache cleanup throws, the login keys are removed one by one
            // instead, so the stored session is still dropped.
            PrefsHelper.getInstance().removeAsync("loginData");
            PrefsHelper.getInstance().removeAsync("account");
            PrefsHelper.getInstance().removeAsync("companyInfo");
        } finally {
            // Runs on both paths, so "oldVersion" is kept through every logout.
            if (ValidationUtils.isNotEmpty(mOldVersion)){
                PrefsHelper.getInstance().putString("oldVersion",mOldVersion);
            }
        }
        // The in-memory state is cleared before the event is posted, so subscribers find the
        // session already logged out.
        clear();
        EventBus.getDefault().post(new QuitLoginSuccess());
    }

    public String getAuthorization() {
        if (loginBean != null) {
            return loginBean.authorization;
        }
        return null;
    }

    /**
     * Profile getters return "" when logged out or when the field is empty, while
     * getAuthorization, getLoginName and getRefreshToken return null when logged out.
     */
    public String getUserCategory() {
        if (loginBean != null && loginBean.userInfo != null
                && ValidationUtils.isNotEmpty(loginBean.userInfo.userCategory))
            return loginBean.userInfo.userCategory;
        return "";
    }

    public TenantsBean getCompanyInfo() {
        if (loginBean != null) {
            return loginBean.companyInfo;
        }
        return null;
    }

    public String getLoginName() {
        if (loginBean != null) {
            return loginBean.loginName;
        }
        return null;
    }

    public String getPhoneNumber() {
        if (loginBean != null && loginBean.userInfo != null
                && ValidationUtils.isNotEmpty(loginBean.userInfo.phoneNumber))
            return loginBean.userInfo.phoneNumber;
        return "";
    }

    /**
     * Unlike the getters around it, this returns isSigned as stored, which can be null even when
     * userInfo exists.
     */
    public String getSignStatus() {
        if (loginBean != null && loginBean.userInfo != null) {
            return loginBean.userInfo.isSigned;
        }
        return "";
    }

    public String getRefreshToken() {
        if (loginBean != null) {
            return loginBean.refreshToken;
        }
        return null;
    }

    public UserLoginBean getLoginBean() {
        return loginBean;
    }

    public String getUsername() {
        if (loginBean != null && loginBean.userInfo != null
                && ValidationUtils.isNotEmpty(loginBean.userInfo.username))
            return loginBean.userInfo.username;
        return "";
    }

    /**
     * A stored session is accepted only if it parses, has userInfo and has a non-empty
     * authorization. Otherwise, or on a parse exception, the key is removed asynchronously and the
     * session cleared. With no stored data at all, the current bean is kept.
     */
    public final void loadLoginBean() {
        try {
            String loginData = PrefsHelper.getInstance().getString("loginData", null);
            if (ValidationUtils.isNotEmpty(loginData)) {
                UserLoginBean bean = JSON.parseObject(loginData, UserLoginBean.class);
                if (bean != null && bean.userInfo != null
                        && ValidationUtils.isNotEmpty(bean.authorization)) {
                    loginBean = bean;
                } else {
                    PrefsHelper.getInstance().removeAsync("loginData");
                    loginBean = null;
                }
            }
        } catch (Exception e) {
            PrefsHelper.getInstance().removeAsync("loginData");
            loginBean = null;
        }
    }

    /**
     * Checks only that a bean is held, not anything inside it.
     */
    public boolean isLoggedIn() {
        return (loginBean != null);
    }

    /**
     * Writes the full bean plus separate "account" and "companyInfo" copies; the copies are what
     * logout keeps. Errors are printed and swallowed, so a failed save leaves the in-memory
     * session in place.
     */
    public void saveLoginBean() {
        if (loginBean != null) {
            try {
                String loginData = JSON.toJSONString(loginBean);
                if (ValidationUtils.isNotEmpty(loginData)) {
                    PrefsHelper.getInstance().putString("loginData", loginData);
                }
                String loginName = getLoginName();
                if (ValidationUtils.isNotEmpty(loginName)) {
                    PrefsHelper.getInstance().putString("account", loginName);
                }
                String companyInfo = JSON.toJSONString(loginBean.companyInfo);
                if (ValidationUtils.isNotEmpty(companyInfo)) {
                    PrefsHelper.getInstance().putString("companyInfo", companyInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

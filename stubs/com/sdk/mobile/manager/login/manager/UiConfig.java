/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.manager;

import com.sdk.mobile.manager.login.views.LoginButton;
import com.sdk.mobile.manager.login.views.Logo;
import com.sdk.mobile.manager.login.views.NavigationBar;
import com.sdk.mobile.manager.login.views.OtherLogin;
import com.sdk.mobile.manager.login.views.Protocol;

import java.util.List;

public class UiConfig {
    private Logo logo;
    private LoginButton loginButton;
    private boolean showLoading;
    private Protocol protocol;
    private boolean showProtocolBox;
    private NavigationBar navigationBar;
    private OtherLogin otherLogin;
    private List<ViewManager> viewManagers;

    public void setLogo(Logo v) { logo = v; }

    public void setLoginButton(LoginButton v) { loginButton = v; }

    public void setShowLoading(boolean v) { showLoading = v; }

    public void setProtocol(Protocol v) { protocol = v; }

    public void setShowProtocolBox(boolean v) { showProtocolBox = v; }

    public void setNavigationBar(NavigationBar v) { navigationBar = v; }

    public void setOtherLogin(OtherLogin v) { otherLogin = v; }

    public void setViewManagers(List<ViewManager> v) { viewManagers = v; }
}

package cn.velvirio.sc_uni_app.view.setting;

public class AdvanceSettingActivity {
}

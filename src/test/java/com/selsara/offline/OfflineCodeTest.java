package com.selsara.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selsara.offline.model.AjaxResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线码：用户信息（含中文姓名）生成二维码图片并原样解回；缺 appId 时拒绝取码
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.caldanor.icity.base.app.BaseApplication.class)
public class OfflineCodeTest {

    @Test
    public void generatesImageAndRefusesMissingAppId() {
        Map<String, Object> map = new HashMap<>();
        map.put("userinfo", "{\"name\":\"刘建国\",\"idCard\":\"110101199001011234\"}");
        AjaxResult generated = AppGenerateCodeController.genCodeNo(map);
        assertEquals(200, ((Number) generated.get(AjaxResult.CODE_TAG)).intValue());
        assertFalse(String.valueOf(generated.get(AjaxResult.DATA_TAG)).isEmpty());
        // 解码：刚生成的码内容还原出用户信息
        Map<String, Object> params = new HashMap<>();
        params.put("qrContent", map);
        params.put("channelCode", "icity");
        params.put("certificate", "c");
        Map<?, ?> info = (Map<?, ?>) AppAnalysisCodeController.anaCode(params).get(AjaxResult.DATA_TAG);
        assertEquals("刘建国", info.get("name"));
        assertEquals("110101199001011234", info.get("idCard"));

        Map<String, Object> noApp = new HashMap<>();
        noApp.put("qrCodeNum", "1001");
        noApp.put("userinfo", "u");
        AjaxResult refused = AppGenerateCodeController.getCode(noApp);
        assertEquals("appId参数不能为空", refused.get(AjaxResult.MSG_TAG));
    }

    /** 生码：缺用户信息时报错，不给空图的成功 */
    @Test
    public void codeWithoutUserInfoIsAnError() {
        assertEquals(500, ((Number) AppGenerateCodeController.genCodeNo(new HashMap<String, Object>()).get(AjaxResult.CODE_TAG)).intValue());
    }

    /** 解码：缺值的字段报错，不再当成功交出半张表；不成对的内容原样交回 */
    @Test
    public void unparsableContentIsNotShownAsSuccess() {
        assertEquals(500, ((Number) analyse("{name=刘建国, phone=}").get(AjaxResult.CODE_TAG)).intValue());
        assertEquals("刘建国", analyse("刘建国").get(AjaxResult.DATA_TAG));
    }

    /** 解码：类型既非 0 也非 1 的码报错 */
    @Test
    public void codeOfUnknownTypeIsRefused() {
        Map<String, Object> qrContent = new HashMap<>();
        qrContent.put("type", 2);
        Map<String, Object> params = new HashMap<>();
        params.put("qrContent", qrContent);
        params.put("channelCode", "icity");
        params.put("certificate", "c");
        assertEquals(500, ((Number) AppAnalysisCodeController.anaCode(params).get(AjaxResult.CODE_TAG)).intValue());
    }

    private static AjaxResult analyse(String userinfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("userinfo", userinfo);
        AppGenerateCodeController.genCodeNo(map);
        Map<String, Object> params = new HashMap<>();
        params.put("qrContent", map);
        params.put("channelCode", "icity");
        params.put("certificate", "c");
        return AppAnalysisCodeController.anaCode(params);
    }

    /** 取码：码服务器连不上时不崩溃，照样给出二维码图片 */
    @Test
    public void unreachableCodeServerStillGivesAnImage() {
        Map<String, Object> map = new HashMap<>();
        map.put("qrCodeNum", "C001");
        map.put("appId", "icity");
        map.put("userinfo", "{\"name\":\"test\"}");
        AjaxResult got = AppGenerateCodeController.getCode(map);
        assertEquals(200, ((Number) got.get(AjaxResult.CODE_TAG)).intValue());
        assertFalse(String.valueOf(got.get(AjaxResult.DATA_TAG)).isEmpty());
    }

    /** 取码：码服务器认得的码号生成图片并记日志，日志记下这次生成的码的识别码；不认得的码号被拒 */
    @Test
    public void codeNumberKnownToTheCodeServerGivesAnImage() throws Exception {
        com.caldanor.icity.buscode.CityTestSupport.startServer();
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("qrCodeNum", "C001");
            map.put("appId", "icity");
            map.put("userinfo", "{\"name\":\"test\"}");
            AjaxResult got = AppGenerateCodeController.getCode(map);
            assertEquals(200, ((Number) got.get(AjaxResult.CODE_TAG)).intValue());
            assertFalse(String.valueOf(got.get(AjaxResult.DATA_TAG)).isEmpty());
            java.util.List<Map<String, Object>> logs = com.caldanor.standin.server.Operator.codeLogs(com.caldanor.icity.buscode.CityTestSupport.server);
            assertTrue(String.valueOf(logs.get(logs.size() - 1).get("qrCodeNo")).matches("\\d{12}"));

            Map<String, Object> unknown = new HashMap<>();
            unknown.put("qrCodeNum", "C999");
            unknown.put("appId", "icity");
            unknown.put("userinfo", "u");
            assertEquals("获取二维码过期时间失败", AppGenerateCodeController.getCode(unknown).get(AjaxResult.MSG_TAG));
        } finally {
            com.caldanor.icity.buscode.CityTestSupport.stopServer();
        }
    }
}

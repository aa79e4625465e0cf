/*
 * Defines the numeric status codes as String constants, each with a doc comment giving the message
 * or condition it stands for. The values group by range: 0000 to 0098 cover general results,
 * system errors and request failures. 06xx cover QR code checks, and 08xx and 1xxx cover account
 * state and login attempts. 2xxx cover verification codes, passwords, tokens, device binding and
 * identity certification, and 6000 and 6003 cover token and signing setup. Several codes share one
 * description (0611 and 0612, 2201 and 2202, 2604, 2608 and 2609), so handling them alike means
 * listing each one.
 */
package com.caldanor.icity.ib.net;

/**
 * Interface fields are implicitly public, static and final, so each code is a compile-time
 * constant read as ResponseCode.CODE_xxxx. Compile-time constants are copied into the code that
 * uses them, so changing a value needs those callers rebuilt. The values must stay strings because
 * the leading zeros are part of the code: "0001" held as an int would become 1. Compare them with
 * equals, since == checks references and only works when both sides are the same interned
 * instance.
 */
public interface ResponseCode {


    /**
     * 0001,业务返回成功，但是前端将其处理为失败
     */
    String CODE_0001 = "0001";
    /**
     * 检验手势密码错误
     * (手势密码最多允许错误5次，1次、2次无任何改变,
     * 错误三次及以上，输入框震动，
     * 错误5次，强制进入重置密码界面）
     */
    String CODE_0002 = "0002";
    /**
     * 登录后返回头设置不正确，请联系开发人员
     */
    String CODE_0003 = "0003";
    /**
     * 上一次的请求还没有返回，请稍后再试
     */
    String CODE_0010 = "0010";
    /**
     * 没有该应用权限，请联系开发人员
     */
    String CODE_0016 = "0016";
    /**
     * 系统异常
     */
    String CODE_0093 = "0093";
    /**
     * 网络请求错误，请联系开发人员
     */
    String CODE_0095 = "0095";
    /**
     * 网络请求错误，请稍后再试
     */
    String CODE_0096 = "0096";
    /**
     * CA服务器访问失败，请稍后重试
     */
    String CODE_0097 = "0097";
    /**
     * CA返回的banding为空
     */
    String CODE_0098 = "0098";

    /**
     * 无任何数据
     */
    String CODE_0000 = "0000";

    /**
     * 获取应用token异常
     */
    String CODE_6000 = "6000";

    /**
     * 摄像与头权限
     */
    String CODE_0007 = "0007";

    /**
     * 该应用需要登录后使用
     */
    String CODE_0009 = "0009";

    /**
     * 调用返回成功
     */
    String CODE_0013 = "0013";
    /**
     * 调用返回失败
     */
    String CODE_0014 = "0014";

    /**
     * 账户登录后签名初始化失败
     */
    String CODE_6003 = "6003";

    /**
     * 二维码已过期
     */
    String CODE_0601 = "0601";
    /**
     * 请检查二维码信息
     */
    String CODE_0602 = "0602";
    /**
     * 未生成二维码请重新扫描
     */
    String CODE_0603 = "0603";
    /**
     * 无效的appKeyId
     */
    String CODE_0604 = "0604";
    /**
     * 无效的要素列表
     */
    String CODE_0605 = "0605";
    /**
     * 用户信息不存在
     **/
    String CODE_0606 = "0606";
    /**
     * 无效的二维码
     */
    String CODE_0607 = "0607";
    /**
     * 用户被拉伸
     */
    String CODE_0608 = "0608";
    /**
     * 用户被拒绝
     */
    String CODE_0609 = "0609";
    /**
     * 用户未激活
     */
    String CODE_0610 = "0610";
    /**
     * 当前用户没有使用该APP的权限
     */
    String CODE_0611 = "0611";
    /**
     * 当前用户没有使用该APP的权限
     */
    String CODE_0612 = "0612";

    /**
     * 账户未激活，请联系开发人员
     */
    String CODE_0800 = "0800";
    /**
     * 该用户被锁定，请联系开发人员
     */
    String CODE_0801 = "0801";
    /**
     * 该用户被禁用用户账号冻结，请联系开发人员
     */
    String CODE_0802 = "0802";
    /**
     * 该用户被删除用户账号被禁用，请联系开发人员
     */
    String CODE_1001 = "1001";
    /**
     * 用户名或密码错误，请重新输入
     */
    String CODE_1200 = "1200";
    /**
     * 用户名或密码错误，你还有5次机会，请重新输入
     */
    String CODE_1101 = "1101";
    /**
     * 用户名或密码错误，你还有2次机会，请重新输入
     */
    String CODE_1100 = "1100";
    /**
     * 用户信息不存在
     */
    String CODE_2000 = "2000";
    /**
     * 该手机号已绑定超过最大数量
     */
    String CODE_2001 = "2001";
    /**
     * 验证码发送过于频繁，请1分钟以后重试
     */
    String CODE_2002 = "2002";
    /**
     * 请设置您的新密码
     */
    String CODE_2003 = "2003";
    /**
     * 重置密码失败，同一密码不能连续使用
     */
    String CODE_2004 = "2004";
    /**
     * 验证码错误
     */
    String CODE_2006 = "2006";
    /**
     * 验证失败，请使用新的验证码
     */
    String CODE_2008 = "2008";
    /**
     * 重置密码异常
     */
    String CODE_2101 = "2101";
    /**
     * 短信发送异常
     */
    String CODE_2201 = "2201";
    /**
     * 短信发送异常
     */
    String CODE_2202 = "2202";
    /**
     * 短信重发间隔少于60s
     */
    String CODE_2204 = "2204";
    /**
     * 验证码验证失败
     */
    String CODE_2205 = "2205";
    /**
     * 短信已存在
     */
    String CODE_2206 = "2206";
    /**
     * 短信验证码校验异常
     */
    String CODE_2208 = "2208";
    /**
     * 电子邮箱发送异常
     */
    String CODE_2209 = "2209";
    /**
     * 电子邮箱发送异常
     */
    String CODE_2210 = "2210";
    /**
     * 周期内发送邮件验证码已达上限
     */
    String CODE_2213 = "2213";
    /**
     * 注册失败，手机已经注册
     */
    String CODE_2215 = "2215";
    /**
     * 注册失败，邮箱已经注册
     */
    String CODE_2216 = "2216";
    /**
     * 校验登录密码错误
     */
    String CODE_2401 = "2401";
    /**
     * 没登录
     */
    String CODE_2402 = "2402";
    /**
     * token获取异常
     */
    String CODE_2403 = "2403";
    /**
     * 该品牌方已经绑定设备数量超过限制
     */
    String CODE_2404 = "2404";
    /**
     * 该用户已超过绑定设备数量限制
     */
    String CODE_2410 = "2410";
    /**
     * token有误
     */
    String CODE_2411 = "2411";
    /**
     * 已经没有了token
     */
    String CODE_2412 = "2412";
    /**
     * 该用户设备已经绑定过了
     */
    String CODE_2413 = "2413";
    /**
     * 解绑失败，用户设备不存在
     */
    String CODE_2414 = "2414";
    /**
     * 解绑失败，token不一致
     */
    String CODE_2415 = "2415";
    /**
     * 绑定失败，该设备已经绑定过了
     */
    String CODE_2416 = "2416";
    /**
     * 绑定推荐人失败
     */
    String CODE_2417 = "2417";
    /**
     * 登录设备个数已达上限 （终端要自动登出 )
     */
    String CODE_2418 = "2418";
    /**
     * 未获取到openid
     */
    String CODE_2420 = "2420";
    /**
     * 证件类型错误
     */
    String CODE_2601 = "2601";
    /**
     * 证件类型错误
     */
    String CODE_2602 = "2602";
    /**
     * 取消认证失败
     */
    String CODE_2603 = "2603";
    /**
     * 认证失败，未找到身份证信息
     */
    String CODE_2604 = "2604";
    /**
     * 请认证您要使用的身份
     */
    String CODE_2605 = "2605";
    /**
     * 认证失败，未找到该身份ID所对应的人口
     */
    String CODE_2607 = "2607";
    /**
     * 认证失败，未找到身份证信息
     */
    String CODE_2608 = "2608";
    /**
     * 认证失败，未找到身份证信息
     */
    String CODE_2609 = "2609";

}

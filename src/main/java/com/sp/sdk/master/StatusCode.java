package com.sp.sdk.master;

/**
 * Values overlap: -1, 0 and 1 each carry two meanings, so read a code in the context that produced
 * it.
 */
public interface StatusCode {
    int FAIL = 404;//请求失败

    int ERROR_ACTION = -1; //预留值
    int SWITCH_ACCOUNT = 0;//切换账号
    int LOGOUT_ACCOUNT = 1;//注销账号
    int NOT_CERTIFICATION =9;//不可认证
    int CHANGE_LOGIN = 8;//正在切换账号中
    int PAYING = 7; //支付中
    int LOGOUT = 6;//注销,结束
    int FINISH = 5;//SDK流程结束或游戏退出
    int CANCEL = 4;//取消
    int HAS_ADULT = 11;//已认证成人
    int HAS_NOT_ADULT = 10; //没有认证成人
    int NOT_LOGIN=12;//未登录
    int SUCCESS = 1;//成功
    int ERROR = 0;//错误
    int PREPARE = -1;//预设值,准备
    int LOGINING = 201;//正在登录
    int LOGINBACK = 202;//登录回调
    int INITURL_SUCCESS = 203;//获取服务器配置URL

    int USER_REGISTER_ACTION = 1000;//常规注册
    int USER_QUICK_REGISTER_ACTION = 1001;//快速注册
    int USER_PHONE_LOGIN_ACTION = 1002;//手机短信登录
    int USER_GET_CODE_ACTION = 1003;//获取验证码
    int USER_QRCODE_LOGIN_ACTION = 1004;//二维码登录
    int USER_FORGET_PASSWORD_ACTION = 1005;//忘记密码
}

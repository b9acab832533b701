package com.weltezo.ble.service;

/**
 * BLE后台线程状态管理
 * 1000 - 2000蓝牙连接状态管理
 */
interface State {

    /**
     * 已断开连接
     */
    int STATE_DISCONNECTED = 1001;

    /**
     * 已连接
     */
    int STATE_CONNECTED = 1002;

    /**
     * 正在连接
     */
    int STATE_CONNECTING = 1003;

    /**
     * 默认操作
     */
    int STATE_DEFAULT =10001;

    /**
     * 同步时间
     */
    int STATE_SYNC_TIME = 10002;

    /**
     * 查询电量
     */
    int STATE_QUERY_BATTERY = 10003;

    /**
     * 查询版本号
     */
    int STATE_QUERY_VERSION = 10004;

    /**
     * 查询手环状态
     */
    int STATE_QUERY_WELTEZO_STATE = 10005;

    /**
     * 转换Hesvit工作模式
     */
    int STATE_TRANSFER_WELTEZO_TO_USE_MODE = 10006;

    /**
     * 生成PIN_WORD
     */
    int STATE_GENERATE_PIN_WORD = 10007;

    /**
     * 验证PIN_WORD
     */
    int STATE_VERIFY_PIN_WORD = 10008;

    /**
     * 查询基本数据
     */
    int STATE_QUERY_BASIC_INFO = 10009;

    /**
     * 设置基本数据
     */
    int STATE_SET_BASIC_INFO = 10010;

    /**
     * 查询公制/英制单位
     */
    int STATE_QUERY_UNIT = 10011;
    /**
     * 设置公制/英制单位
     */
    int STATE_SET_UNIT = 10012;

    /**
     * 查询环境数据显示类型
     */
    int STATE_QUERY_ENVIRONMENT_SHOW_TYPE = 10013;
    /**
     * 设置环境数据显示类型
     */
    int STATE_SET_ENVIRONMENT_SHOW_TYPE = 10014;

    /**
     * 查询女性周期信息
     */
    int STATE_QUERY_FEMALE_MENSTRUAL = 10015;
    /**
     * 设置女性周期信息
     */
    int STATE_SET_FEMALE_MENSTRUAL = 10016;




    /**
     * 请求同步运动数据
     */
    int STATE_REQUEST_SYNC_SPORTS = 10017;
    /**
     * 允许同步运动数据
     */
    int STATE_ALLOW_TO_SYNC_SPORTS = 10018;
    /**
     * 发送接收数据校正
     */
    int STATE_SEND_RECEIVE_DATA_CORRECT = 10019;
    /**
     * 发送同步数据校正
     */
    int STATE_SEND_SYNC_DATA_CORRECT = 10020;

    /**
     * 请求同步睡眠数据
     */
    int STATE_REQUEST_SYNC_SLEEP = 10022;
    /**
     * 允许同步睡眠数据
     */
    int STATE_ALLOW_TO_SYNC_SLEEP = 10023;

    /**
     * 请求同步心率数据
     */
    int STATE_REQUEST_SYNC_HEART_RATE = 10024;
    /**
     * 允许同步心率数据
     */
    int STATE_ALLOW_TO_SYNC_HEART_RATE = 10025;

    /**
     * 请求同步环境数据
     */
    int STATE_REQUEST_SYNC_ENVIRONMENT = 10026;
    /**
     * 允许同步环境数据
     */
    int STATE_ALLOW_TO_SYNC_ENVIRONMENT = 10027;




    /**
     * 查询主页数据
     */
    int STATE_QUERY_MAIN_PAGE_DATA = 10028;

    /**
     * 连接手环空白弹指令
     */
    int STATE_SET_CONNECT_BLANK = 10029;

    /**
     * 请求升级手环固件
     */
    int STATE_REQUEST_UPGRADE_FIRMWARE = 10030;
    /**
     * 开始发送固件
     */
    int STATE_START_UPGRADE_FIRMWARE = 10031;
    /**
     * 发送固件长度
     */
    int STATE_SEND_FIRMWARE_LENGTH = 10032;
    /**
     * 发送固件数据
     */
    int STATE_SEND_FIRMWARE_DATA = 10033;


    /**
     * 查询来电通知信息
     */
    int STATE_QUERY_NOTICE = 10034;
    /**
     * 查询步长信息
     */
    int STATE_QUERY_STEP_LENGTH = 10035;
    /**
     * 设置来电通知信息
     */
    int STATE_SET_NOTICE = 10036;
    /**
     * 设置步长信息
     */
    int STATE_SET_STEP_LENGTH = 10037;
    /**
     * 查询基础代谢率
     */
    int STATE_QUERY_BASIC_METABOLIC = 10038;
    /**
     * 设置基础代谢率
     */
    int STATE_SET_BASIC_METABOLIC = 10039;
    /**
     * 设置重要数据
     */
    int STATE_SET_IMPORTANT_DATA = 10040;
    /**
     * 查询阈值通知数据
     */
    int STATE_QUERY_NOTICE_DATA = 10041;
    /**
     * 设置阈值通知数据
     */
    int STATE_SET_NOTICE_DATA = 10042;

    /**
     * 心跳指令
     */
    int STATE_SEND_HEART_BEAT = 10043;

    /**
     * 查询主页数据
     */
    int STATE_QUERY_MAIN_PAGE_DATA_G1 = 10044;


    /**
     * 查询手环类型
     */
    int STATE_QUERY_BRACELET_TYPE_DATA = 10045;

    /**
     * 查询闹钟信息
     */
    int STATE_SEND_QUERY_ALARM_CLOCK = 10047;

    /**
     * 设置闹钟信息
     */
    int STATE_SEND_SET_ALARM_CLOCK = 10048;

    /**
     * 清空闹钟信息
     */
    int STATE_SEND_CLEAN_ALARM_CLOCK = 10049;

    /**
     * 设置时间格式
     */
    int STATE_SEND_SET_TIME_FORMAT = 10050;

    /**
     * 查询时间格式
     */
    int STATE_SEND_QUERY_TIME_FORMAT = 10051;

    /**
     * 查询久坐提醒
     */
    int STATE_SEND_QUERY_SEDENTARY = 10052;

    /**
     * 设置久坐提醒
     */
    int STATE_SEND_SEDENTARY = 10053;

    /**
     * 设置检测心率频率
     */
    int STATE_SEND_HEARTRATE_FREQ = 10054;

    /**
     * 查询检测心率频率
     */
    int STATE_SEND_QUERY_HEARTRATE_FREQ = 10055;

    /**
     * 来电通知
     */
    int SEND_INCOMING_PHONE_NOTICE = 10046;

}

/*
 * Declares the action strings for a BLE bracelet: connection events, timeouts and check errors,
 * replies to query commands, confirmations of set commands, results of data syncs and firmware
 * upgrade progress. It also declares one permission name. Incoming and outgoing phone-call states
 * have their own entries. Several entries have a G1 variant alongside the plain one, such as main
 * page data and notice thresholds, so code that handles both bracelet kinds needs both strings.
 * Exact text matters, because any code that compares action strings matches them character for
 * character.
 */
package com.weltezo.ble.service;

import android.Manifest;

/**
 * Fields in an interface are always public, static and final. These String values are compile-time
 * constants, so the compiler copies them into each class that reads them. After a value changes,
 * every class that uses it must be rebuilt, or it keeps the old text. A class that implements
 * Action can use the names without the Action prefix. Each value should stay distinct from the
 * others, because code that matches on the string cannot tell two equal constants apart.
 */
public interface Action {

    /**
     * 设备连接超时
     */
    String ACTION_DEVICE_CONNECTION_TIME_OUT = "com.zenmeno.ble.action_device_connection_timeout";

    /**
     * 设备断开连接
     */
    String ACTION_DEVICE_DISCONNECTED = "com.zenmeno.ble.action_device_disconnect";

    /**
     * 设备已连接
     */
    String ACTION_DEVICE_CONNECTED = "com.zenmeno.ble.action_device_connect";

    /**
     * 发送指令超时
     */
    String ACTION_RESEND_COMMAND_TIMEOUT = "com.zenmeno.ble.action_resend_command_timeout";

    /**
     * 接收数据校验错误
     */
    String ACTION_RECEIVE_DATA_CHECK_ERROR = "com.zenmeno.ble.action_receive_data_check_error";

    /**
     * 同步时间
     */
    String ACTION_RECEIVE_SYNC_TIME  ="com.zenmeno.ble.action_receive_sync_time";

    /**
     * 校验秘钥
     */
    String ACTION_RECEIVE_VERIFY_PIN_WORD="com.zenmeno.ble.action_receive_verify_pin_word";

    /**
     * 生成秘钥
     */
    String ACTION_RECEIVE_GENERATE_PIN_WORD="com.zenmeno.ble.action_receive_generate_pin_word";

    /**
     * 校验数据帧失败
     */
    String ACTION_FRAME_CHECK_ERROR = "com.zenmeno.ble.action_frame_check_error";

    /**
     * 接收电量信息
     */
    String ACTION_RECEIVE_QUERY_BATTERY = "com.zenmeno.ble.action_receive_query_battery";

    /**
     * 接收手环返回值状态
     */
    String ACTION_RECEIVE_QUERY_WELTEZO_STATE = "com.zenmeno.ble.action_receive_query_weltezo_state";

    /**
     * 接收手环状态切换
     */
    String ACTION_RECEIVE_TRANSFER_WELTEZO_TO_USE_MODE = "com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode";

    /**
     * 接收版本号信息
     */
    String ACTION_RECEIVE_QUERY_VERSION = "com.zenmeno.ble.action_receive_query_version";

    /**
     * 接收低电量信息
     */
    String ACTION_RECEIVE_LOW_POWER = "com.zenmeno.ble.action_receive_low_power";

    /**
     * 接收来电信息
     */
    String ACTION_RECEIVE_INCOMING_PHONE = "com.zenmeno.ble.action_receive_incoming_phone";

    /**
     * 设置来电状态为接听
     */
    String ACTION_RECEIVE_OFFHOOK_PHONE = "com.zenmeno.ble.action_receive_offhook_phone";

    /**
     * 设置来电状态为空闲
     */
    String ACTION_RECEIVE_IDLE_PHONE = "com.zenmeno.ble.action_receive_idle_phone";

    /**
     * 接收单位信息
     */
    String ACTION_RECEIVE_QUERY_UNIT = "com.zenmeno.ble.action_receive_query_unit";

    /**
     * 接收环境数据显示类型
     */
    String ACTION_RECEIVE_QUERY_ENVIRONMENT_SHOW_TYPE = "com.zenmeno.ble.action_receive_query_environment_show_type";

    /**
     * 接收女性周期
     */
    String ACTION_RECEIVE_QUERY_FEMALE_MENSTRUAL = "com.zenmeno.ble.action_receive_query_female_menstrual";

    /**
     * 接收用户基本信息
     */
    String ACTION_RECEIVE_QUERY_BASIC_INFO = "com.zenmeno.ble.action_receive_query_basic_info";



    /**
     * 接收基础代谢率信息
     */
    String ACTION_RECEIVE_QUERY_BASIC_METABOLIC = "com.zenmeno.ble.action_receive_query_basic_metabolic";

    /**
     * 接收步长信息
     */
    String ACTION_RECEIVE_STEP_LENGTH = "com.zenmeno.ble.action_receive_step_length";

    /**
     * 接收通知提醒相关信息
     */
    String ACTION_RECEIVE_NOTICE_THRESHOLD_DATA = "com.zenmeno.ble.action_receive_notice_threshold_data";

    /**
     * 接收通知提醒相关信息
     */
    String ACTION_RECEIVE_NOTICE_THRESHOLD_DATA_G1 = "com.zenmeno.ble.action_receive_notice_threshold_data_g1";

    /**
     * 数据同步运动数据成功
     */
    String ACTION_RECEIVE_SYNC_SPORTS_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_sports_data_success";
    /**
     * 数据同步睡眠数据成功
     */
    String ACTION_RECEIVE_SYNC_SLEEP_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_sleep_data_success";

    /**
     * 数据同步心率成功
     */
    String ACTION_RECEIVE_SYNC_HEART_RATE_SUCCESS = "com.zenmeno.ble.action_receive_sync_heart_rate_success";


    /**
     * 数据同步环境数据成功
     */
    String ACTION_RECEIVE_SYNC_ENVIRONMENT_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_environment_data_success";

    /**
     * 设置连接手环空白弹窗
     */
    String ACTION_RECEIVE_SET_CONNECT_BLANK="com.zenmeno.ble.action_receive_set_connect_blank";

    /**
     * 手环升级固件成功
     */
    String ACTION_RECEIVE_UPGRADE_FIRMWARE_SUCCESS="com.zenmeno.ble.action_receive_upgrade_firmware_success";

    /**
     * 固件升级进度条
     */
    String ACTION_FIRMWARE_UPGRADE_PROGRESS="com.zenmeno.ble.action_firmware_upgrade_progress";

    /**
     * 接收主页数据
     */
    String ACTION_RECEIVE_MAIN_PAGE_DATA="com.zenmeno.ble.action_receive_main_page_data";
    /**
     * 接收主页数据
     */
    String ACTION_RECEIVE_MAIN_PAGE_DATA_G1="com.zenmeno.ble.action_receive_main_page_data_g1";

    /**
     * 设置用户基本信息
     */
    String ACTION_RECEIVE_SET_BASIC_INFO="com.zenmeno.ble.action_receive_set_basic_info";
    /**
     * 设置基础代谢率
     */
    String ACTION_RECEIVE_SET_BASIC_METABOLIC="com.zenmeno.ble.action_receive_set_basic_metabolic";

    /**
     * 设置步长
     */
    String ACTION_RECEIVE_SET_STEP_LENGTH="com.zenmeno.ble.action_receive_set_step_length";

    /**
     * 设置通知提醒阈值数据
     */
    String ACTION_RECEIVE_SET_NOTICE_THRESHOLD_DATA="com.zenmeno.ble.action_receive_set_notice_threshold_data";

    /**
     * 设置通知提醒阈值数据
     */
    String ACTION_RECEIVE_SET_NOTICE_THRESHOLD_DATA_G1="com.zenmeno.ble.action_receive_set_notice_threshold_data_g1";


    /**
     * 设置界面单位
     */
    String ACTION_RECEIVE_SET_UNIT="com.zenmeno.ble.action_receive_set_unit";

    /**
     * 设置环境显示类型
     */
    String ACTION_RECEIVE_SET_ENVIRONMENT_SHOW_TYPE="com.zenmeno.ble.action_receive_set_environment_show_type";

    /**
     * 设置女性周期
     */
    String ACTION_RECEIVE_SET_FEMALE_MENSTRUAL="com.zenmeno.ble.action_receive_set_female_menstrual";

    /**
     * 设置心率检测频率
     */
    String ACTION_RECEIVE_SET_HEARTRATE_MENUSEFREQ="com.zenmeno.ble.action_receive_set_heartrate_menusefreq";

    /**
     * 获取心率检测频率
     */
    String ACTION_RECEIVE_HEARTRATE_MENUSEFREQ="com.zenmeno.ble.action_receive_heartrate_menusefreq";

    /**
     * 获取闹钟
     */
    String ACTION_RECEIVE_ALARM_CLOCK_G1="com.zenmeno.ble.action_receive_alarm_clock";

    /**
     * 获取久坐提醒
     */
    String ACTION_RECEIVE_SEDENTARY="com.zenmeno.ble.action_receive_sedentary ";


    /**
     * 获取时钟格式
     */
    String ACTION_RECEIVE_TIME_FORMAT= "com.zenmeno.ble.action_receive_time_format ";

    /**
     * 获取手环类型
     */
    String ACTION_RECEIVE_BRACELET_TYPE= "com.zenmeno.ble.action_receive_bracelet_type";

    /**
     * Holds the platform Bluetooth permission name, android.permission.BLUETOOTH, and is itself a
     * compile-time constant. Android broadcast methods take such a string as a filter. Passed to
     * sendBroadcast, it limits which receivers get the intent. Passed to registerReceiver, it
     * limits which senders are heard. In both cases only apps that hold the permission get
     * through.
     */
    String RECEIVE_BROADCAST_PERMISSION = Manifest.permission.BLUETOOTH;

}

package com.zenmeno.bracelet.enentbus;

/**
 * Description：退出登录的事件
 */
public class ExitEvent {
}

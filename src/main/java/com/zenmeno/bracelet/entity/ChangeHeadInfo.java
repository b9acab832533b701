/*
 * Carries the avatar image path returned by the head-image change call.
 */
package com.zenmeno.bracelet.entity;

public class ChangeHeadInfo {
    public String imagePath;//接口调用成功后的头像地址
}

/*
 * Holds the share address returned for a generated daily report.
 */
package com.zenmeno.bracelet.entity;

/**
 * 生成的每日报告分享地址
 */
public class ReportShareInfo {
	
	public String shareUrl;
	
	
}

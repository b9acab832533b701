package com.zenmeno.bracelet.activity;
public class SyncShot { public static void shot(android.app.Activity a, String n) throws Exception { com.zenmeno.bracelet.activity.main.SyncTodayTest.shot(a, n); } }

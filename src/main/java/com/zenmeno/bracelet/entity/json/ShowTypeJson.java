/*
 * Serializable holder of a single type code that chooses between login and the registration flow.
 */
package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class ShowTypeJson implements Serializable{
	private static final long serialVersionUID = 1L;
	public int type;// 1.用户登录 0 则为注册，需要注册流程，统一为注册+1.添加用户+2.同步数据

}

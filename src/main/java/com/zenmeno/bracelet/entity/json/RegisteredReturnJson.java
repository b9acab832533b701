/*
 * Registration result held in RegisteredReturnDataJson.data, with lists of bracelet, scale and
 * meter users and their ids.
 */
package com.zenmeno.bracelet.entity.json;

import java.util.List;

public class RegisteredReturnJson {
    public List<RegisteredReturnBracleteUserJson> braceletUsers;    //手环信息，包括账号和手环的唯一标识，以及是否是主用户
    public List<RegisteredReturnScaleUserJson> scaleUsers;      //三合一
    public List<RegisteredReturnMeterUserJson> meterUsers;      //血压
}

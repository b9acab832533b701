package com.zenmeno.bracelet.db;

import static org.junit.Assert.assertEquals;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.entity.SportData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A day's sport records stored as a sync or a download hands them over, and summed back for the main page. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSqlTest {

    private static SportData sport(long userId, int type, String start, String end, int steps, float mileage, float calorie) {
        SportData data = new SportData();
        data.BUserId = userId;
        data.type = type;
        data.startTime = start;
        data.endTime = end;
        data.stepNum = steps;
        data.mileage = mileage;
        data.caloric = calorie;
        return data;
    }

    @Test
    public void storesADayOfSportsAndSumsItBack() {
        BraceletSql sql = BraceletSql.getInstance(Host.app());
        sql.insertSport(Arrays.asList(
                sport(4711, 0, "2023-11-14 08:00:00", "2023-11-14 08:30:00", 2400, 1500, 96),
                sport(4711, 1, "2023-11-14 18:30:05", "2023-11-14 18:50:10", 2610, 2500, 150),
                sport(4711, 0, "2023-11-14 12:00:00", "2023-11-14 12:10:00", 0, 0, 0),
                sport(4711, 0, "2023-11-14 23:50:00", "2023-11-15 00:10:00", 900, 600, 30),
                sport(4712, 0, "2023-11-14 09:00:00", "2023-11-14 09:30:00", 3000, 2000, 120)));
        // a download brings the morning walk again
        sql.insertSport(Arrays.asList(sport(4711, 0, "2023-11-14 08:00:00", "2023-11-14 08:30:00", 2400, 1500, 96)));
        sql.deleteSportRepeatData(4711);

        SportData day = sql.getStepCountByDay("4711", "2023-11-14", 0);
        assertEquals(5010, day.stepNum);
        assertEquals(246f, day.caloric, 0.01f);
        assertEquals(4.0f, day.mileage, 0.001f);
        // a walk that ends after midnight counts on the day it ends
        assertEquals(900, sql.getStepCountByDay("4711", "2023-11-15", 0).stepNum);
    }
}

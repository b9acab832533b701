package com.zenmeno.bracelet.utils.chart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The week page of the sport screen draws a week of steps: each day a bar of all its steps with its walk steps in front. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class SportWeekBarUtilsTest {

    @Test
    public void barsOfAWeekFollowTheSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int[] total = {1200, 8600, 0, 4300, 6500, 9000, 2500};
        List<CalorieMileageSummaryInfo> week = new ArrayList<>();
        for (int steps : total) {
            CalorieMileageSummaryInfo day = new CalorieMileageSummaryInfo();
            day.totalStep = steps;
            day.walkStep = steps / 2;
            week.add(day);
        }
        CalorieMileageExtendInfo extend = new CalorieMileageExtendInfo();
        extend.maxStepOfWeek = 9000;
        GraphicalView chart = (GraphicalView) new SportWeekBarUtils(app, 0).initBarChartView(7000, week, extend);

        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 500);
        Bitmap bitmap = Bitmap.createBitmap(720, 500, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/sport-week.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int run = app.getColor(R.color.bracelet_chart_sport_run);
        int walk = app.getColor(R.color.bracelet_chart_sport_walk);
        // the Y axis ends at 10000 steps, the thousand above the higher of the week's best day and the target
        double pixelsPerStep = (chart.toScreenPoint(new double[] {0, 0}, 0)[1] - chart.toScreenPoint(new double[] {0, 10000}, 0)[1]) / 10000;
        for (int day = 0; day < 7; day++) {
            double[] base = chart.toScreenPoint(new double[] {day, 0}, 0);
            assertEquals("day " + day, total[day] * pixelsPerStep, height(bitmap, (int) base[0], (int) base[1], run, walk), 2);
            assertEquals("walk of day " + day, total[day] / 2 * pixelsPerStep, height(bitmap, (int) base[0], (int) base[1], walk), 2);
        }
    }

    /** how far above the baseline the topmost pixel of one of the colours lies in column x */
    private static int height(Bitmap bitmap, int x, int base, int... colors) {
        for (int y = 0; y < base; y++) {
            for (int color : colors) {
                if (bitmap.getPixel(x, y) == color) {
                    return base - y;
                }
            }
        }
        return 0;
    }
}
